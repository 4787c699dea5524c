/*
 * Client-side gateway to the app's server API: each public request method builds a payload from
 * its arguments, posts it through HttpUtils, parses the JSON reply and reports the outcome to the
 * caller's Handler as a Message whose what code separates success from failure. Most methods wrap
 * their fields in an envelope with data, type (Global.CurCompanyType), method (the server
 * operation name) and flag "android" and post it to app/entrance, while login, user creation, SMS
 * sending, cart, payment and courier calls post a flat object to their own paths. Replies are
 * first read with JsonToMap, which turns every value into a string, so the data field can be
 * parsed again with JsonToMap, JsonDataToListMap or JsonDataToList depending on whether the server
 * sent an object, an array of objects or an array of strings. The class holds no fields and reads
 * only Global as shared state, and each request method finishes its HTTP round trip before it
 * returns, so the calling thread waits for the reply.
 */
package com.example.administrator.tsposapp;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless: there are no fields, so any instance can serve any call and instances can be created
 * freely. The four JSON helpers at the end are public and are the only parsing and serializing
 * path the request methods use, so changing them changes how every reply is interpreted.
 */
public class DBUtil {

    //根据手机号和密码查询对应的商家信息
    public void findMemUserByNameAndPwd(String mobile,String pwd,Handler myhandler){
        // Login uses a flat JSON object rather than the data/type/method envelope, and adds
        // creditid read from Global.CID at call time, so Global.CID must be set before this is
        // called. It goes through HttpUtils.PostNoToken to unapp/login instead of HttpUtils.Post.
        final Handler finalMyhandler = myhandler;
        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // runs on construction, so inside the block `this` is the new map and this.put fills it,
        // while ObjectMapToJson belongs to the enclosing DBUtil. The captured mobile and pwd must
        // stay effectively final for the block to compile.
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){{
            this.put("flag","android");
            this.put("mobile",mobile);
            this.put("password",pwd);
            this.put("creditid",Global.CID);
        }});
        Thread thread = new Thread(){
            public void run(){
                String retStr = HttpUtils.PostNoToken(json,"unapp/login");
                // The reply is parsed into a flat map of strings; a reply that is not a JSON
                // object yields an empty map rather than an exception.
                Map<String, String> ret = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(ret, "code");
                Message msg = new Message();
                // Both branches attach the full reply map, so the handler can read code and msg on
                // failure as well as on success; code "0" gives 549 and any other code gives 550.
                if(code.equals("0")) { //OK
                    msg.what = 549;
                    msg.obj = ret;
                }
                else{
                    msg.what = 550;
                    msg.obj = ret;
                }
                finalMyhandler.sendMessage(msg);
            }
        };
        // run() is invoked directly, so its body executes on the calling thread and the message is
        // already queued when this method returns; join() returns at once because the Thread
        // object itself was never started. The empty catch discards any exception thrown in the
        // body, and in that case no message reaches the handler.
        try {thread.run(); thread.join();}catch(Exception e){}
    }

    //添加用户
    public void AddUserWYX(String mobile,String password,Handler myhandler){
        // User creation sends only flag, mobile and password, without creditid, and uses
        // HttpUtils.PostNoTokenUncompress to unapp/addUser instead of the login path's
        // PostNoToken.
        final Handler finalMyhandler = myhandler;
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){{
            this.put("flag","android");
            this.put("mobile",mobile);
            this.put("password",password);
        }});
        Thread thread = new Thread(){
            public void run(){
                String retStr = HttpUtils.PostNoTokenUncompress(json,"unapp/addUser");
                Map<String, String> ret = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(ret, "code");
                Message msg = new Message();
                // Unlike login, only the success message (295) carries the reply map; on any other
                // code the handler gets 296 with obj left null, so it cannot show the server's
                // error text.
                if(code.equals("0")) { //OK
                    msg.what = 295;
                    msg.obj = ret;
                }
                else{
                    msg.what = 296;
                }
                finalMyhandler.sendMessage(msg);
            }
        };
        // Same direct run() pattern as login: everything happens on the caller's thread before
        // return, and any thrown exception is swallowed so no message is sent.
        try {thread.run(); thread.join();}catch(Exception e){}
    }

    //查询子代理商信息
    public void GetChildInfoWYX(String agent, Handler myhandler)
    {
        // Runs without the Thread wrapper, so the network call and the sendMessage happen directly
        // on the calling thread and the method blocks until HttpUtils.Post returns.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        // The nested data map ends up as a nested JSON object, not a string, because JSONObject's
        // Map constructor wraps Map values into JSONObjects; type takes Global.CurCompanyType as
        // it is at this moment.
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "getChildInfo");
                this.put("flag","android");
            }});
        String retvalue = HttpUtils.Post(json,"app/entrance");
        Map<String, String> ret = JsonToMap(retvalue);
        String code = PublicFunction.GetMapValue(ret, "code");
        // data is parsed as an array of objects before the code is checked; if the server sends an
        // object or nothing usable there, the list is simply empty, and on failure the parsed list
        // is discarded.
        List<Map<String, String>> list = JsonDataToListMap(PublicFunction.GetMapValue(ret, "data"));
        Message msg = new Message();
        // The same server method getChildInfo is also called by GetChildInfo, which reports with
        // 4149/4150 instead of 375/376, so the handler must match the codes of the variant it
        // called.
        if(code.equals("0")) { //OK
            msg.what = 375;
            msg.obj = list;
        }
        else{
            msg.what = 376;
        }
        finalMyhandler.sendMessage(msg);
    }

    /*
     * 查询指定期间内未使用的租户号码
     * @param startDate - 开始日期 2018-01-01
     * @param endDate - 结束日期 2018-08-01
     * @param agent - 可能含有商代编号
     * @param order - 排序 正序 - asc   倒序 - desc
     * @param page - 当前页码
     * @param limit - 每页行数
     * @param myhandler - Message
     */
    public void GetSilenceTenants(String startDate, String endDate, String agent, String order, String page, String limit, Handler myhandler){
        // Every argument, including page and limit, travels as a string and is not checked here;
        // the server receives exactly the text given, for example page "1" and limit "20".
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("startDate", startDate);
        data.put("endDate", endDate);
        data.put("page", page);
        data.put("limit", limit);
        data.put("order", order);
        // Resulting body, for example:
        // {"data":{"agent":"A1","startDate":"...","endDate":"...","page":"1","limit":"20","order":"asc"},"type":<company
        // type>,"method":"silenceTenants","flag":"android"}, with key order left to HashMap.
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "silenceTenants");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        // Here data is a JSON object (a page of results), parsed into a map of strings; any list
        // inside it arrives as its JSON text, which the receiver must parse again with
        // JsonDataToListMap.
        Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // Success gives 641 with the data map; any other code gives 642 and no obj.
        if(code.equals("0")) { //OK
            msg.what = 641;
            msg.obj = ret;
        }
        else{
            msg.what = 642;
        }

        finalMyhandler.sendMessage(msg);
    }

    /**
     * 查询标准档租户号码
     * @param agent - 可能含有商代编号
     * @param name - 查询租户号 费空查询
     * @param order - 排序 正序 - asc   倒序 - desc
     * @param stand - 是否标准档 1-是 0 否
     * @param page - 当前页码
     * @param limit - 每页行数
     * @param myhandler - Message
     */
    public void GetStandTenants(String agent, String name, String order, String stand, String page, String limit, Handler myhandler){
        // Unlike GetSilenceTenants there are no dates; the name and stand filters are added to the
        // data object exactly as passed, including an empty name.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("page", page);
        data.put("limit", limit);
        data.put("name", name);
        data.put("order", order);
        data.put("stand", stand);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "standTenants");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        // As with the other paged queries, data is read as an object, so its nested row list stays
        // as JSON text for the handler to parse.
        Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // Codes 643 on success and 644 otherwise; only the success message carries the parsed map.
        if(code.equals("0")) { //OK
            msg.what = 643;
            msg.obj = ret;
        }
        else{
            msg.what = 644;
        }

        finalMyhandler.sendMessage(msg);
    }

    /**
     * 查询当前激活租户号码
     * @param agent - 可能含有商代编号
     * @param order - 排序 正序 - asc   倒序 - desc
     * @param page - 当前页码
     * @param limit - 每页行数
     * @param myhandler - Message
     */
    public void GetActiveTenants(String agent, String order, String page, String limit, Handler myhandler){
        // Same paged shape as the other tenant queries but with only agent, page, limit and order;
        // replies use codes 645 and 646.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("page", page);
        data.put("limit", limit);
        data.put("order", order);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "activeTenants");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        if(code.equals("0")) { //OK
            msg.what = 645;
            msg.obj = ret;
        }
        else{
            msg.what = 646;
        }

        finalMyhandler.sendMessage(msg);
    }

    /**
     * 查询指定租户信息
     * @param tenant - 租户号码
     * @param myhandler - Message
     */
    public void TenantInfo(String tenant, Handler myhandler){
        // Sends the server method tenantInfo, which GetTenantBusinessInfo also calls; this variant
        // reports with 647/648 while the other uses 4183/4184.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("tenant", tenant);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "tenantInfo");
                this.put("flag","android");
            }});
        // An anonymous Thread subclass whose run() captures json and finalMyhandler; the JSON
        // string is built before run(), so nothing in the body depends on the data map afterwards.
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    msg.what = 647;
                    msg.obj = ret;
                }
                else{
                    msg.what = 648;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        // run() executes the body on the current thread; the empty catch means a failure inside
        // the body produces no message at all.
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    /**
     * 获取模板信息
     * @param agent - 商代编号
     * @param myhandler - Message
     */
    public void GetMouldInfo(String agent,Handler myhandler){
        // Fetches the template list for one agent through the server method templateList and runs
        // through the same direct run() pattern as TenantInfo.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "templateList");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                // The template list is an array of objects, so each template becomes its own map
                // of string values.
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                // Success is 649; the failure code is 656, not the next number, so handlers must
                // test for 656.
                if(code.equals("0")) { //OK
                    msg.what = 649;
                    msg.obj = ret;
                }
                else{
                    msg.what = 656;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }

    }

    /**
     * 添加模板名称
     * @param agent - 商代编号
     * @param myhandler - Message
     */
    public void AddMould(String agent,String name,String prince,String countPrince,String retNum,Handler myhandler){
        // The data object carries agent, name, prince, countPrince and retNum as strings under
        // exactly these key spellings.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("name", name);
        data.put("prince",prince);
        data.put("countPrince",countPrince);
        data.put("retNum",retNum);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "addTemplate");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                // Whatever data the server returns is read as an array; if it is an object or
                // absent, the success message carries an empty list.
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                // 657 and 658 are shared with AddMouldTf, so the handler cannot tell from what
                // alone which variant replied.
                if(code.equals("0")) { //OK
                    msg.what = 657;
                    msg.obj = ret;
                }
                else{
                    msg.what = 658;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        // Executes synchronously on the caller's thread; exceptions inside the body are swallowed
        // and then no message is sent.
        try {thread.run(); thread.join();}catch(Exception e){

        }

    }

    //添加模板特发
    public  void AddMouldTf(String agent,String name,String commonSalePrice,String commonPrice,String realSalePrice,
                            String realPrice,String price,Handler myhandler){

        // Uses the same server method addTemplate as AddMould but sends five price fields
        // (commonSalePrice, commonPrice, realSalePrice, realPrice, price) instead of prince,
        // countPrince and retNum.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("name", name);
        data.put("commonSalePrice",commonSalePrice);
        data.put("commonPrice",commonPrice);
        data.put("realSalePrice",realSalePrice);
        data.put("realPrice",realPrice);
        data.put("price",price);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "addTemplate");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    msg.what = 657;
                    msg.obj = ret;
                }
                else{
                    msg.what = 658;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        // Same direct run() call: the request completes before return, and a thrown exception
        // leaves the handler without a message.
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    /**
     * 修改模板
     * @param id - 模板id
     * @param agent - 商代编号
     * @param name - 模板名称
     * @param prince - 模板价格
     * @param countPrince - 累计交易限制
     * @param retNum - 回头客邀请限制
     * @param myhandler - Message
     */
    public void SaveMould(String id, String agent,String name,String prince,String countPrince,String retNum,Handler myhandler){
        // The id selects which template to change; all other fields are sent as given under the
        // server method updateTemplate.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("agent", agent);
        data.put("name", name);
        data.put("prince",prince);
        data.put("countPrince",countPrince);
        data.put("retNum",retNum);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "updateTemplate");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                // Codes 659 and 660 are shared with SaveMouldTf.
                if(code.equals("0")) { //OK
                    msg.what = 659;
                    msg.obj = ret;
                }
                else{
                    msg.what = 660;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }

    }

    //保存模板特发
    public void SaveMouldTf(String id, String agent,String name,String commonSalePrice,String commonPrice,String realSalePrice,
                            String realPrice,String price,Handler myhandler){
        // Same updateTemplate call as SaveMould, carrying id plus the five price fields used by
        // AddMouldTf.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("agent", agent);
        data.put("name", name);
        data.put("commonSalePrice",commonSalePrice);
        data.put("commonPrice",commonPrice);
        data.put("realSalePrice",realSalePrice);
        data.put("realPrice",realPrice);
        data.put("price",price);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "updateTemplate");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    msg.what = 659;
                    msg.obj = ret;
                }
                else{
                    msg.what = 660;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }


    /**
     * 删除模板
     * @param id - 模板id
     * @param myhandler - Message
     */
    public void DelMould(String id,Handler myhandler){
        // Only the template id is sent; the server method is deleteTemplate.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "deleteTemplate");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    // Success is 661 with whatever array data holds, often an empty list; failure
                    // is 662 without obj.
                    msg.what = 661;
                    msg.obj = ret;
                }
                else{
                    msg.what = 662;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }

    }


    /**
     * 分配模版信息
     * @param id - 模板id
     * @param myhandler - Message
     */
    public void MouldOrder(String id,ArrayList<String> agents,Handler myhandler){
        // data is typed Map<String,Object> so the ArrayList can go in as is; JSONObject's Map
        // constructor wraps a Collection into a JSONArray, so agents ["A1","A2"] is sent as a JSON
        // array, and an empty list as [].
        final Handler finalMyhandler = myhandler;
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("agents", agents);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "templateAllot");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    // 663 on success with the parsed list, 664 otherwise.
                    msg.what = 663;
                    msg.obj = ret;
                }
                else{
                    msg.what = 664;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }

    }

    /**
     * 查询当前可以推送的POS编号
     * @param agent - 商代编号
     * @param startSN - 开始SN
     * @param endSN - 结束SN
     * @param myhandler - Message
     */
    public  void GetPushList(String agent,String startSN,String endSN,Handler myhandler){
        // The SN range is sent as the strings startSN and endSN under the server method
        // toPushList; no check is made that start precedes end.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("startSN", startSN);
        data.put("endSN", endSN);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "toPushList");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    // Success is 665 and failure is 768, not 666, so handlers must test for 768.
                    msg.what = 665;
                    msg.obj = ret;
                }
                else{
                    msg.what = 768;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    /**
     * 查询当前可以回收的POS编号
     * @param agent - 商代编号
     * @param startSN - 开始SN
     * @param endSN - 结束SN
     * @param myhandler - Message
     */
    public  void GetRecallList(String agent,String startSN,String endSN,Handler myhandler){
        // Same request shape as GetPushList but with the server method toRecallList.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("startSN", startSN);
        data.put("endSN", endSN);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "toRecallList");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    // Replies use 769 for success and 770 for failure.
                    msg.what = 769;
                    msg.obj = ret;
                }
                else{
                    msg.what = 770;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    /**
     * POS划拨
     * @param agent - 商代编号
     * @param sn - pos 编号
     * @param myhandler - Message
     */
    public  void UpdatePosAgent(String agent,ArrayList<String> sn,Handler myhandler){
        // The sn list becomes a JSON array inside data, for example ["SN1","SN2"], via the same
        // Collection wrapping as in MouldOrder.
        final Handler finalMyhandler = myhandler;
        Map<String, Object> data = new HashMap<>();
        data.put("agent", agent);
        data.put("sn", sn);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "toUpdatePosAgent");
                this.put("flag","android");
            }});

        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    // 771 carries the parsed list; 772 carries nothing.
                    msg.what = 771;
                    msg.obj = ret;
                }
                else{
                    msg.what = 772;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    //查询商代信息
    public void GetChildAgentInfo(String agent, Handler myhandler)
    {
        // Synchronous like GetChildInfoWYX: no Thread wrapper, so the call blocks the calling
        // thread.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "getChildAgentInfo");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        // data here is a single object, parsed into a map whose nested values stay as JSON text.
        Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // 775 on success, 776 otherwise.
        if(code.equals("0")) { //OK
            msg.what = 775;
            msg.obj = ret;
        }
        else{
            msg.what = 776;
        }

        finalMyhandler.sendMessage(msg);
    }

    //修改单个商代
    public  void ModiPrice(String agent, String price, String countPrice, String retnum, Handler myhandler){
        // The key for the fourth field is spelled retnum, all lowercase, in this payload; the
        // template methods send retNum.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("price", price);
        data.put("countPrice", countPrice);
        data.put("retnum",retnum);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "setPrice");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // setPrice results use 777 and 784, shared with ModiPriceTf.
        if(code.equals("0")) { //OK
            msg.what = 777;
            msg.obj = ret;
        }
        else{
            msg.what = 784;
        }

        finalMyhandler.sendMessage(msg);
    }

    //修改特发商代
    public  void ModiPriceTf(String agent, String commonSalePrice, String commonPrice, String realSalePrice, String realPrice,String price, Handler myhandler){
        // Same server method setPrice as ModiPrice, but with the five price fields and wrapped in
        // the direct run() pattern, so it also finishes before returning.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("agent", agent);
        data.put("commonSalePrice", commonSalePrice);
        data.put("commonPrice", commonPrice);
        data.put("realSalePrice",realSalePrice);
        data.put("realPrice",realPrice);
        data.put("price",price);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "setPrice");
                this.put("flag","android");
            }});
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    msg.what = 777;
                    msg.obj = ret;
                }
                else{
                    msg.what = 784;
                }

                finalMyhandler.sendMessage(msg);

            }
        };
        // Any exception inside the body is discarded here and then no message is sent.
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }


    /**
     * 查询凭证商家
     * @param phone
     * @param handler
     */
    public void GetProveInfo(String phone, Handler handler){
        // The phone number is the only lookup key for the server method proveInfo; the handler
        // parameter is used directly because no inner class captures it.
        Map<String, String> map=new HashMap<>();
        map.put("phone",phone);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "proveInfo");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Map<String, String> data = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // 785 carries the parsed data object, 786 carries nothing.
        if(code.equals("0")) {
            msg.what = 785;
            msg.obj = data;
        }
        else{
            msg.what = 786;
        }
        handler.sendMessage(msg);
    }


    //获取商品列表
    public void GetGoods(Handler handler){
        // An empty map still produces "data":{} in the envelope, so the server always sees a data
        // object.
        HashMap<String, String> map=new HashMap<>();
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "goodsList");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        List<Map<String, String>> data = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // The goods list arrives as an array of objects; 857 on success, 864 otherwise.
        if(code.equals("0")) {
            msg.what = 857;
            msg.obj = data;
        }
        else{
            msg.what = 864;
        }
        handler.sendMessage(msg);
    }

    //    购物车(增)
    public void AddCart(String phone,GoodInfo good,int number,String unit,Handler myhandler){
        // Cart calls post a flat object to goods/addShop without the envelope; the key type here
        // holds the unit argument, not the company type.
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("goodsno", good.no);
        data.put("num", String.valueOf(number));
        data.put("type", unit);
        // count is the number times the unit price: 3 × "12.5" gives "37.5", and 2 × "10" gives
        // "20.0" because String.valueOf of a double always shows a decimal. Double.valueOf runs
        // outside any try, so a non-numeric good.pprice throws NumberFormatException to the
        // caller.
        data.put("count",String.valueOf(number*Double.valueOf(good.pprice)));
        final String json = this.MapToJson(data);
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"goods/addShop");
                Map<String, String> ret = JsonToMap(retStr);
                Message msg = new Message();
                // Success is judged only by the reply parsing into a non-empty object, not by a
                // code field, so any JSON object reply, even one reporting an error, gives 865.
                if(ret.size()>0) { //OK
                    msg.what = 865;
                    msg.obj = ret;
                }
                else{
                    msg.what = 866;
                }

                myhandler.sendMessage(msg);
            }
        };
        // Runs on the calling thread; a swallowed exception means the handler gets nothing.
        try {thread.run(); thread.join();}catch(Exception e) {}
    }

    //    购物车(删)
    public void DelCart(String phone,String goodsno,Handler myhandler){
        // Same flat, code-less pattern as AddCart, posting phone and goodsno to goods/deleteShop.
        final Handler finalMyhandler = myhandler;
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("goodsno", goodsno);
        final String json = this.MapToJson(data);
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"goods/deleteShop");
                Map<String, String> ret = JsonToMap(retStr);
                Message msg = new Message();
                // 869 for any non-empty JSON object reply, 870 when the reply could not be parsed
                // or was empty.
                if(ret.size()>0) { //OK
                    msg.what = 869;
                    msg.obj = ret;
                }
                else{
                    msg.what = 870;
                }

                finalMyhandler.sendMessage(msg);
            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    //获取地址信息
    public void GetAddressInfo(String phone, Handler handler){
        // Looks up addresses by phone through addressList; GetPointAddress calls the same server
        // method keyed by agent instead.
        Map<String, String> map=new HashMap<>();
        map.put("phone",phone);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "addressList");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        List<Map<String, String>> data = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
        Message msg = new Message();
        // The address list is an array of objects; 871 carries it, 872 carries nothing.
        if(code.equals("0")) {
            msg.what = 871;
            msg.obj = data;
        }
        else{
            msg.what = 872;
        }
        handler.sendMessage(msg);
    }

    //    添加地址信息
    public void SaveAddress(AddressInfo addressinfo,Handler handler){
        // Field names are remapped on the way out: no goes as id, createphone as mobile, city as
        // area and isf keeps its name, so the server keys differ from AddressInfo's.
        Map<String, String> map=new HashMap<>();
        map.put("phone",addressinfo.phone);
        map.put("id",addressinfo.no);
        map.put("mobile",addressinfo.createphone);
        map.put("name",addressinfo.name);
        map.put("address",addressinfo.address);
        map.put("isf",addressinfo.isf);
        map.put("area",addressinfo.city);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "addressSave");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        // Success carries the whole reply map, not its data field; failure 880 carries nothing.
        if(code.equals("0")) {
            msg.what = 873;
            msg.obj = resp;
        }
        else{
            msg.what = 880;
        }
        handler.sendMessage(msg);

    }

    //    删除地址信息
    public void DelAddress(String no,Handler handler){
        // Only the address no is sent, under the server method addressDelete.
        Map<String, String> map=new HashMap<>();
        map.put("no",no);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "addressDelete");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        Message msg = new Message();
        // As with the cart calls, success is any non-empty parsed reply; the code field is not
        // inspected.
        if(resp.size()>0) {
            msg.what = 881;
            msg.obj = resp;
        }
        else{
            msg.what = 882;
        }
        handler.sendMessage(msg);
    }

    //    获得订单号
    public void GetOrderNo(String phone,Handler handler){
        // Requests a new order number for the phone; the reply map is passed on whole so the
        // handler reads the number from it.
        Map<String, String> map=new HashMap<>();
        map.put("phone",phone);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "getOrderNo");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        Message msg = new Message();
        // 883 for any non-empty parsed reply, 884 otherwise.
        if(resp.size()>0) {
            msg.what = 883;
            msg.obj = resp;
        }
        else{
            msg.what = 884;
        }
        handler.sendMessage(msg);
    }

    //    保存订单号
    public void SaveOrder(String  orders,Handler handler){
        // orders must already be the complete request JSON, envelope included; it is posted
        // verbatim to app/entrance/ with nothing added.
        String retStr=HttpUtils.Post(orders,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        // Both branches attach the full reply, so on 886 the handler can still read the server's
        // code and msg.
        if(code.equals("0")) {
            msg.what = 885;
            msg.obj = resp;
        }
        else{
            msg.what = 886;
            msg.obj=resp;
        }
        handler.sendMessage(msg);
    }

    //    选择支付方式
    public void PayExtra(String ordersno,String price,String phone,String type,Handler myhandler){
        // The price argument is sent under the key money, in a flat object posted to pay/pay.
        Map<String, String> map=new HashMap<>();
        map.put("ordersno",ordersno);
        map.put("money",price);
        map.put("phone",phone);
        map.put("type",type);
        final String json=this.MapToJson(map);
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"pay/pay");
                Map<String, String> resp = JsonToMap(retStr);
                Message msg = new Message();
                // 887 for any non-empty parsed reply, 888 otherwise; no code check is made.
                if(resp.size()>0) {
                    msg.what = 887;
                    msg.obj = resp;
                }
                else{
                    msg.what = 888;
                }
                myhandler.sendMessage(msg);
            }
        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

    //支付宝支付
    public void GetZfbConfig(String orderNo, String price, Handler handler){
        // Uses the key orderNo here, while PayExtra uses ordersno; both are passed through
        // unchanged.
        Map<String, String> map=new HashMap<>();
        map.put("orderNo",orderNo);
        map.put("money",price);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "alipay");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        // On success the whole reply map is forwarded, so the handler pulls the payment data out
        // of it; 896 carries nothing.
        if(code.equals("0")) {
            msg.what = 889;
            msg.obj = resp;
        }
        else{
            msg.what = 896;
        }
        handler.sendMessage(msg);
    }

    //获取订单列表
    public void GetOrderInfo(String phone,String page,String limit,Handler handler){
        // Paging values are passed as strings; the server method is orderList.
        Map<String, String> map=new HashMap<>();
        map.put("phone",phone);
        map.put("page",page);
        map.put("limit",limit);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "orderList");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        // data is an object here (a page of orders), so its row list stays as JSON text inside the
        // map.
        Map<String, String> data = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        // 897 with the parsed data map, 898 otherwise.
        if(code.equals("0")) {
            msg.what = 897;
            msg.obj = data;
        }
        else{
            msg.what = 898;
        }
        handler.sendMessage(msg);
    }

    //    删除订单信息
    public void DelOrderInfo(String no,Handler handler){
        // Deletes by order no through deleteOrder; success forwards the whole reply as 899,
        // failure gives 900.
        Map<String, String> map=new HashMap<>();
        map.put("no",no);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "deleteOrder");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        if(code.equals("0")) {
            msg.what = 899;
            msg.obj = resp;
        }
        else{
            msg.what = 900;
        }
        handler.sendMessage(msg);
    }

    //确认收货
    public void TakeOver(String no,Handler handler){
        // Confirms receipt of an order by no through the server method confirm.
        Map<String, String> map=new HashMap<>();
        map.put("no",no);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "confirm");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        // 901 and 902 are also sent by HardPointTakeOver.
        if(code.equals("0")) {
            msg.what = 901;
            msg.obj = resp;
        }
        else{
            msg.what = 902;
        }
        handler.sendMessage(msg);
    }

    //宿主凭证确认收货
    public void HardPointTakeOver(String id,Handler handler){
        // Same reply codes as TakeOver, but keyed by id and using the server method
        // voucherConfirm.
        Map<String, String> map=new HashMap<>();
        map.put("id",id);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", map);
                this.put("type", Global.CurCompanyType);
                this.put("method", "voucherConfirm");
                this.put("flag","android");
            }});
        String retStr=HttpUtils.Post(json,"app/entrance/");
        Map<String, String> resp = JsonToMap(retStr);
        String code = PublicFunction.GetMapValue(resp, "code");
        Message msg = new Message();
        if(code.equals("0")) {
            msg.what = 901;
            msg.obj = resp;
        }
        else{
            msg.what = 902;
        }
        handler.sendMessage(msg);
    }

    //    保存快递信息
    public void SendGood(String no,String couriername,String courierno,String createphone,String toolsno,String num,Handler myhandler){
        // Courier details go in a flat object to goods/saveCourier rather than through the
        // envelope.
        Map<String, String> map=new HashMap<>();
        map.put("no",no);
        map.put("couriername",couriername);
        map.put("courierno",courierno);
        map.put("createphone",createphone);
        map.put("toolsno",toolsno);
        map.put("num",num);
        final String json=this.MapToJson(map);
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"goods/saveCourier");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                Message msg = new Message();
                // Both branches attach the full reply, so a 914 still carries the server's
                // message.
                if(code.equals("0")) {
                    msg.what = 913;
                    msg.obj = resp;
                }
                else{
                    msg.what = 914;
                    msg.obj=resp;
                }
                myhandler.sendMessage(msg);
            }
        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }



    //保存商家信息
    public void SaveProveInfo(Map<String, String> data,Handler myhandler){

        // The caller's map is placed as data as is and serialized immediately, so later changes
        // the caller makes to it do not affect this request.
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "prove");
                this.put("flag","android");
            }});
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                // Success forwards the parsed data object as 915; failure gives 916 without obj.
                Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    msg.what = 915;
                    msg.obj = ret;
                }
                else{
                    msg.what = 916;
                }

                myhandler.sendMessage(msg);

            }
        };
        // The body runs on the calling thread; an exception inside it is discarded and then no
        // message is sent.
        try {thread.run(); thread.join();}catch(Exception e){

        }

    }




    /*
     * 查询权限信息
     * @param agent - 商代编号
     * @param myhandler - Message
     */
    public void GetAuthInfo(String agent,Handler myhandler){
        // data is typed Map<String,Object> though only a string is stored; serialization is the
        // same either way.
        final Handler finalMyhandler = myhandler;
        Map<String, Object> data = new HashMap<>();
        data.put("agent", agent);
        final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
            {
                this.put("data", data);
                this.put("type", Global.CurCompanyType);
                this.put("method", "authInfo");
                this.put("flag","android");
            }});
        Thread thread = new Thread(){
            public void run(){
                String retStr=HttpUtils.Post(json,"app/entrance");
                Map<String, String> resp = JsonToMap(retStr);
                String code = PublicFunction.GetMapValue(resp, "code");
                List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
                Message msg = new Message();
                if(code.equals("0")) { //OK
                    // Success is 921 and failure is 1024.
                    msg.what = 921;
                    msg.obj = ret;
                }
                else{
                    msg.what = 1024;
                }

                finalMyhandler.sendMessage(msg);


            }

        };
        try {thread.run(); thread.join();}catch(Exception e){

        }
    }

	/** 获取版本信息 */
	public void GetVersion(String type,Handler handler){
		// Two different type keys exist here: the inner data.type is the argument, while the
		// envelope type is the current company type.
		Map<String, String> data =new HashMap<>();
		data.put("type", type);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getVersion");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg=new Message();
		// 1025 with the parsed data map when code is "0", 1026 otherwise.
		if(code.equals("0"))
		{//OK
			msg.obj=ret;
			msg.what=1025;

		}
		else
			msg.what=1026;

		handler.sendMessage(msg);
	}
	/*
	 * 获取我的钱包信息
	 * （用于获取返点总数、本月零售总额、余额）
	 */
	public void GetMyWallet(String agent,Handler handler){
		// Queries myWallet for one agent; the reply's data object becomes a map of strings.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "myWallet");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 1029 on success, 1030 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 1029;
			msg.obj = ret;
		} else {
			msg.what = 1030;
		}

		handler.sendMessage(msg);
	}

	/**
	 * 查询POS数量
	 * 用于获取我下发的POS个数、我当前库存的POS个数、我下级列表中的三代个数
	 */
	public void GetPosCount(String agent,Handler handler){
		// posCount returns an array, so each entry becomes its own map.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "posCount");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4097 with the list, 4098 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4097;
			msg.obj = ret;
		} else {
			msg.what = 4098;
		}

		handler.sendMessage(msg);
	}

	/**
	 * 查询POS列表
	 * 查询本人的POS列表，或者查询下级的POS列表
	 * 返回相关POS、租户、SIM卡信息
	 */
	public void GetMyPosList(String agent,int status,Handler handler){
		// status is an int converted with String.valueOf, so 2 is sent as "2".
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("status", String.valueOf(status));
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "myPosList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4099 with the parsed POS list, 4100 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4099;
			msg.obj = ret;
		} else {
			msg.what = 4100;
		}

		handler.sendMessage(msg);
	}

	/**
	 * 我的下级代理商
	 * 下级代理商信息、三代代理商数量统计、下级POS数量、下级代理商数量
	 */
	public void GetMyChildAgent(String agent,Handler handler){
		// myChildAgent replies with an array of child-agent objects.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "myChildAgent");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4101 with the list, 4102 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4101;
			msg.obj = ret;
		} else {
			msg.what = 4102;
		}

		handler.sendMessage(msg);
	}

	/**
	 * 查询当前可以下发的POS编号
	 * @param agent
	 * @param handler
	 */
	public void FindPosNumIssue(String agent, String start, String end, Handler handler){
		// The range keys here are start and end, not the startSN/endSN used by GetPushList.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("start", start);
		data.put("end", end);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "toIssuePos");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// data is read as an array of plain strings; parsing stops at the first element that is
		// not a string.
		List<String> ret = JsonDataToList(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4103 and 4104 are shared with FindPosNumRecycle.
		if (code.equals("0")) { //OK
			msg.what = 4103;
			msg.obj = ret;
		} else {
			msg.what = 4104;
		}

		handler.sendMessage(msg);
	}
	/**
	 * 查询当前可以回收的POS编号
	 * @param agent
	 * @param handler
	 */
	public void FindPosNumRecycle(String agent, String start, String end, Handler handler){
		// Same shape as FindPosNumIssue but with the server method toRecyclePos.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("start", start);
		data.put("end", end);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "toRecyclePos");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// The recyclable numbers also come as an array of strings.
		List<String> ret = JsonDataToList(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4103;
			msg.obj = ret;
		} else {
			msg.what = 4104;
		}

		handler.sendMessage(msg);
	}

	/**
	 * 下发POS
	 * @param agent
	 * @param child
	 * @param pos
	 * @param handler
	 */
	public void PosOrder(String agent, String child, String pos, Handler handler){
		// pos is a single string here, not a list; it is sent as given together with agent and
		// child.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("child", child);
		data.put("pos", pos);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "issuePos");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// msg is read before the branch so a failure can carry the server's text.
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));

		Message msg = new Message();
		// 4105 carries the data map; 4112 carries the msg string, so obj's type depends on what.
		if (code.equals("0")) { //OK
			msg.what = 4105;
			msg.obj = ret;
		} else {
			msg.what = 4112;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 回收POS
	 * @param agent
	 * @param child
	 * @param pos
	 * @param handler
	 */
	public void PosReturn(String agent, String child, String pos, Handler handler){
		// Same fields and reply codes as PosOrder, with the server method takeBackPos.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("child", child);
		data.put("pos", pos);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "takeBackPos");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));

		Message msg = new Message();
		// 4105 and 4112 are shared with PosOrder, so the handler must track which one it called.
		if (code.equals("0")) { //OK
			msg.what = 4105;
			msg.obj = ret;
		} else {
			msg.what = 4112;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 订单记录
	 * @param agent
	 * @param handler
	 */
	public void GetOrderHistory(String agent, String type, String t, String start, String end, Handler handler){
		// data carries its own type key together with t, start and end; these are separate from
		// the envelope type.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("type", type);
		data.put("t", t);
		data.put("start", start);
		data.put("end", end);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "issueList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4113 with the list of records, 4114 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4113;
			msg.obj = ret;
		} else {
			msg.what = 4114;
		}

		handler.sendMessage(msg);
	}

	/** 查询凭证数量  */
	public void GetPaper(String agent, Handler handler){
		// voucherCount returns one object, parsed into a map.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "voucherCount");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4115 on success, 4116 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4115;
			msg.obj = ret;
		} else {
			msg.what = 4116;
		}

		handler.sendMessage(msg);
	}

	/** 获得收货地址  */
	public void GetPointAddress(String agent, Handler handler){
		// Uses the server method addressList keyed by agent, the same method GetAddressInfo calls
		// with phone.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "addressList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4117 with the address list, 4118 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4117;
			msg.obj = ret;
		} else {
			msg.what = 4118;
		}

		handler.sendMessage(msg);
	}

	/** 添加收货地址  */
	public void SavePointAddress(String agent,AddressInfo address, Handler handler){
		// Keys here differ from SaveAddress: phone holds address.phone, area holds city and
		// isDefault holds isf.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("name", address.name);
		data.put("phone", address.phone);
		data.put("area", address.city);
		data.put("address", address.address);
		data.put("isDefault", address.isf);
		String method;
		// An empty no means a new address: address.no "" sends saveAddress without id, while
		// address.no "17" adds id "17" and sends updateAddress.
		if (address.no.isEmpty()){
			method = "saveAddress";
		} else {
			data.put("id", address.no);
			method = "updateAddress";
		}

		// method is effectively final, which lets the anonymous map initializer capture it.
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", method);
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4119 on success, 4120 otherwise, for both the save and the update path.
		if (code.equals("0")) { //OK
			msg.what = 4119;
			msg.obj = ret;
		} else {
			msg.what = 4120;
		}

		handler.sendMessage(msg);
	}


	/** 删除收货地址  */
	public void DelPointAddress(AddressInfo address, Handler handler){
		// Only the address no is sent, under the key id.
		Map<String, String> data = new HashMap<>();
		data.put("id", address.no);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "deleteAddress");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// Success is 4121 and failure is 4128.
		if (code.equals("0")) { //OK
			msg.what = 4121;
			msg.obj = ret;
		} else {
			msg.what = 4128;
		}

		handler.sendMessage(msg);
	}

	/** 宿主凭证兑换  */
	public void HardPointPay(String address,String good,String num,String orderType,String wareId,Handler handler){
		// agent comes from Global.Agent rather than an argument, so it must be set before calling.
		Map<String, String> data = new HashMap<>();
		data.put("agent", Global.Agent);
		data.put("address", address);
		data.put("good", good);
		data.put("num", num);
		data.put("orderType", orderType);
		data.put("wareId", wareId);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "exchange");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// data is taken as the raw string without parsing, so obj on success is a String.
		String ret = PublicFunction.GetMapValue(resp, "data");
		Message msg = new Message();
		// 4129 with that string, 4130 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4129;
			msg.obj = ret;
		} else {
			msg.what = 4130;
		}

		handler.sendMessage(msg);
	}

	/** 我的兑换记录，status 为空时查询全部 */
	public void GetHardPointHistory(String agent, String status, String page, String limit, Handler handler){
		// An empty status means all records; the paging values are sent as given.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("page", page);
		data.put("limit", limit);
		// The status key is left out entirely when status is empty, rather than sent as an empty
		// string.
		if (!status.isEmpty())
			data.put("status", status);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "exchangeList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			// The success code depends on status: "" gives 803, "0" gives 805, "1" gives 807 and
			// "5" gives 809; any other value leaves what at Message's default of 0. Every failure
			// gives 804.
			if (status.isEmpty())
				msg.what = 803;
			else if (status.equals("0"))
				msg.what = 805;
			else if (status.equals("1"))
				msg.what = 807;
			else if (status.equals("5"))
				msg.what = 809;
			msg.obj = ret;
		} else {
			msg.what = 804;
		}

		handler.sendMessage(msg);
	}

	/** 业绩数据  */
	public void GetBusinessData(String agent, Handler handler){
		// resultsData returns one object, parsed into a map.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "resultsData");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4133 with the map, 4134 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4133;
			msg.obj = ret;
		} else {
			msg.what = 4134;
		}

		handler.sendMessage(msg);
	}

	/** 自身信息  */
	public void GetAgentInfo(String agent, Handler handler){
		// agentInfo returns the agent's own record as one object.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "agentInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4135 on success, 4136 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4135;
			msg.obj = ret;
		} else {
			msg.what = 4136;
		}

		handler.sendMessage(msg);
	}

	/** 下级代理商信息列表  */
	public void GetChildList(String agent, Handler handler){
		// getChildList returns an array of child-agent objects.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getChildList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// Success is 4137 and failure is 4144.
		if (code.equals("0")) { //OK
			msg.what = 4137;
			msg.obj = ret;
		} else {
			msg.what = 4144;
		}

		handler.sendMessage(msg);
	}

	/** 下级代理商结算信息列表  */
	public void GetAgentResultList(String agent, Handler handler){
		// agentResultList returns an array; its codes 4145 and 4146 are shared with
		// GetAgentDealCount.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "agentResultList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4145;
			msg.obj = ret;
		} else {
			msg.what = 4146;
		}

		handler.sendMessage(msg);
	}

	/** 下级代理商具体交易量  */
	public void GetAgentDealCount(String agent, Handler handler){
		// Same request shape and reply codes as GetAgentResultList, with the server method
		// agentDealCount.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "agentDealCount");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4145;
			msg.obj = ret;
		} else {
			msg.what = 4146;
		}

		handler.sendMessage(msg);
	}

	/** 我的收益界面——查询个人信息  */
	public void GetPersonInfo(String agent, Handler handler){
		// partnerInfo returns one object for the agent.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "partnerInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4147 with the map, 4148 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4147;
			msg.obj = ret;
		} else {
			msg.what = 4148;
		}

		handler.sendMessage(msg);
	}

	/** 我的收益界面——查询具体代理商的收益信息  */
	public void GetChildInfo(String agent, Handler handler){
		// Same server method as GetChildInfoWYX, but synchronous without a thread wrapper and with
		// codes 4149 and 4150.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getChildInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4149;
			msg.obj = ret;
		} else {
			msg.what = 4150;
		}

		handler.sendMessage(msg);
	}

	/** 我的收益界面——查询指定代理商的租户信息  */
	public void GetTenantInfo(String agent, Handler handler){
		// getTenantInfo returns an array of tenant objects for the agent.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getTenantInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4151 with the list, 4152 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4151;
			msg.obj = ret;
		} else {
			msg.what = 4152;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Sends agent and date to newTenant and forwards the array reply; success is 4153 and failure
	 * 4160.
	 */
	public void GetNewTenant(String agent, String date, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("date", date);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "newTenant");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4153;
			msg.obj = ret;
		} else {
			msg.what = 4160;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Same shape as GetNewTenant with the server method inWebTenant; codes 4161 and 4162.
	 */
	public void GetOnLineTenant(String agent, String date, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("date", date);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "inWebTenant");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4161;
			msg.obj = ret;
		} else {
			msg.what = 4162;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Same agent-and-date shape with the server method juniorPartner; codes 4163 and 4164.
	 */
	public void GetJuniorPartner(String agent, String date, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("date", date);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "juniorPartner");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4163;
			msg.obj = ret;
		} else {
			msg.what = 4164;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Only agent is sent to newReport; the array reply is forwarded with 4165, failure gives 4166.
	 */
	public void GetNewReport(String agent, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "newReport");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4165;
			msg.obj = ret;
		} else {
			msg.what = 4166;
		}

		handler.sendMessage(msg);
	}

	/**
	 * level is sent as given alongside agent and date; the server method is totalDealMoney.
	 */
	public void GetTotalDealMoney(String agent, String date, String level, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("date", date);
		data.put("level", level);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "totalDealMoney");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4167 with the list, 4168 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4167;
			msg.obj = ret;
		} else {
			msg.what = 4168;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Mirrors GetTotalDealMoney with totalDealCount; success 4169, failure 4176.
	 */
	public void GetTotalDealCount(String agent, String date, String level, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("date", date);
		data.put("level", level);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "totalDealCount");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4169;
			msg.obj = ret;
		} else {
			msg.what = 4176;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Keyed by tenant, not agent; the server method is tenantResultList.
	 */
	public void GetTenantResultList(String tenant, Handler handler){
		Map<String, String> data = new HashMap<>();
		data.put("tenant", tenant);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "tenantResultList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4177 and 4178 are also sent by GetTenantDealCount.
		if (code.equals("0")) { //OK
			msg.what = 4177;
			msg.obj = ret;
		} else {
			msg.what = 4178;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Runs through the direct run() pattern keyed by agent; it shares reply codes with
	 * GetTenantResultList.
	 */
	public void GetTenantDealCount(String agent,Handler myhandler){
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "tenantDealCount");
				this.put("flag","android");
			}});
		Thread thread = new Thread(){
			public void run(){
				String retStr=HttpUtils.Post(json,"app/entrance");
				Map<String, String> resp = JsonToMap(retStr);
				String code = PublicFunction.GetMapValue(resp, "code");
				List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
				Message msg = new Message();
				if(code.equals("0")) { //OK
					msg.what = 4177;
					msg.obj = ret;
				}
				else{
					msg.what = 4178;
				}

				myhandler.sendMessage(msg);
			}

		};
		// The body has already run on the caller's thread; an exception inside it is swallowed and
		// no message is sent.
		try {thread.run(); thread.join();}catch(Exception e){

		}
	}

	//租户交易金额
	public void GetTenantTotalDealMoney(String tenant,String date,String level,Handler myhandler){
		// Keyed by tenant with date and level; the server method is tenantTotalDealMoney.
		Map<String, String> data = new HashMap<>();
		data.put("tenant", tenant);
		data.put("date", date);
		data.put("level",level);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "tenantTotalDealMoney");
				this.put("flag","android");
			}});
		Thread thread = new Thread(){
			public void run(){
				String retStr=HttpUtils.Post(json,"app/entrance");
				Map<String, String> resp = JsonToMap(retStr);
				String code = PublicFunction.GetMapValue(resp, "code");
				List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
				Message msg = new Message();
				// 4179 with the list, 4180 otherwise.
				if(code.equals("0")) { //OK
					msg.what = 4179;
					msg.obj = ret;
				}
				else{
					msg.what = 4180;
				}

				myhandler.sendMessage(msg);
			}

		};
		// Same synchronous run() pattern; failures inside the body are discarded.
		try {thread.run(); thread.join();}catch(Exception e){

		}
	}
	//租户交易个数
	public void GetTenantTotalDealCount(String tenant,String date,String level,Handler myhandler){
		// Same fields as GetTenantTotalDealMoney but with tenantTotalDealCount.
		Map<String, String> data = new HashMap<>();
		data.put("tenant", tenant);
		data.put("date", date);
		data.put("level",level);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "tenantTotalDealCount");
				this.put("flag","android");
			}});
		Thread thread = new Thread(){
			public void run(){
				String retStr=HttpUtils.Post(json,"app/entrance");
				Map<String, String> resp = JsonToMap(retStr);
				String code = PublicFunction.GetMapValue(resp, "code");
				List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
				Message msg = new Message();
				// 4181 with the list, 4182 otherwise.
				if(code.equals("0")) { //OK
					msg.what = 4181;
					msg.obj = ret;
				}
				else{
					msg.what = 4182;
				}

				myhandler.sendMessage(msg);
			}

		};
		try {thread.run(); thread.join();}catch(Exception e){

		}
	}

	/**
	 * Sends the same server method tenantInfo as TenantInfo but synchronously and with codes 4183
	 * and 4184.
	 */
	public void GetTenantBusinessInfo(String tenant, Handler handler){
		Map<String, String> data =new HashMap<>();
		data.put("tenant", tenant);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "tenantInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4183;
			msg.obj = ret;
		} else {
			msg.what = 4184;
		}

		handler.sendMessage(msg);
	}

	//我的钱包
	public void GetMyWalletInfo(String agent, Handler handler){
		// myWalletInfo returns one object, parsed into a map.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "myWalletInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4195 on success, 4196 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4195;
			msg.obj = ret;
		} else {
			msg.what = 4196;
		}

		handler.sendMessage(msg);
	}

	//我的钱包--返点
	public void GetReturnMoney(String agent, Handler handler){
		// returnMoney returns one object; 4197 and 4198 are shared with GetDealMoney and
		// GetRichMoney.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "returnMoney");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4197;
			msg.obj = ret;
		} else {
			msg.what = 4198;
		}

		handler.sendMessage(msg);
	}

	//我的钱包--结算
	public void GetDealMoney(String agent, Handler handler){
		// Same request shape and reply codes as GetReturnMoney, with the server method dealMoney.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "dealMoney");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4197;
			msg.obj = ret;
		} else {
			msg.what = 4198;
		}

		handler.sendMessage(msg);
	}

	//我的钱包--凭证金额
	public void GetRichMoney(String agent, Handler handler){
		// Same reply codes again, with the server method voucherMoneyCount.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "voucherMoneyCount");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4197;
			msg.obj = ret;
		} else {
			msg.what = 4198;
		}

		handler.sendMessage(msg);
	}

	//查询历史返点信息
	public void GetReturnMoneyInfo(String agent,String startDate,String endDate,String returnType, Handler handler){
		// returnType narrows the history; dates are passed as strings unchanged.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("startDate", startDate);
		data.put("endDate", endDate);
		data.put("returnType",returnType);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "returnMoneyInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4199 and 4200 are shared with GetDealMoneyInfo.
		if (code.equals("0")) { //OK
			msg.what = 4199;
			msg.obj = ret;
		} else {
			msg.what = 4200;
		}

		handler.sendMessage(msg);
	}

	//查询历史结算信息
	public void GetDealMoneyInfo(String agent,String startDate,String endDate, Handler handler){
		// Same date-range shape as GetReturnMoneyInfo without returnType, using dealMoneyInfo.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("startDate", startDate);
		data.put("endDate", endDate);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "dealMoneyInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4199;
			msg.obj = ret;
		} else {
			msg.what = 4200;
		}

		handler.sendMessage(msg);
	}

	//修改单个商代(修改扣率)
	public void ModiPriceXzf(String agent, Map<String,String> info, Handler handler){
		// agent is stored first, so an "agent" entry in info overwrites it when the entries are
		// copied; an empty info sends only agent.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		// HashMap.Entry resolves to Map.Entry, inherited by HashMap, so this walks any Map
		// implementation; each key/value pair is copied unchanged into data.
		Iterator<HashMap.Entry<String, String>> entries = info.entrySet().iterator();
		while (entries.hasNext()) {
			HashMap.Entry<String, String> entry = entries.next();
			data.put(entry.getKey(), entry.getValue());
		}
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "setPrice");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// msg is read so a failure can carry the server's error text.
		String error = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4201 carries the data map, 4208 carries the msg string.
		if (code.equals("0")) { //OK
			msg.what = 4201;
			msg.obj = ret;
		} else {
			msg.what = 4208;
			msg.obj = error;
		}

		handler.sendMessage(msg);
	}

	//宿主查询可用权益
	public void GetAgentAuth(String agent, Handler handler){
		// agentAuth returns one object describing the agent's rights.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "agentAuth");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4209 with the map, 4210 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4209;
			msg.obj = ret;
		} else {
			msg.what = 4210;
		}

		handler.sendMessage(msg);
	}

	//设置权益
	public void SetAuth(String agent, String auth, String status, String reason, Handler handler){
		// auth, status and reason are sent exactly as given to setAuth.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("auth", auth);
		data.put("status", status);
		data.put("reason", reason);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "setAuth");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4211 with the map, 4212 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4211;
			msg.obj = ret;
		} else {
			msg.what = 4212;
		}

		handler.sendMessage(msg);
	}

	//宿主费率查询
	public void GetTenantManageInfo(String tenant, Handler handler){
		// Keyed by tenant; the server method is tenantManagerInfo.
		Map<String, String> data =new HashMap<>();
		data.put("tenant", tenant);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "tenantManagerInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4213 with the map, 4214 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4213;
			msg.obj = ret;
		} else {
			msg.what = 4214;
		}

		handler.sendMessage(msg);
	}

	//获取宿主列表
	public void GetCompanyList(String phone, Handler handler){
		// Lists products for a phone before a company type may have been chosen.
		Map<String, String> data =new HashMap<>();
		data.put("phone", phone);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				// An empty Global.CurCompanyType is replaced by "0", so the envelope always has a
				// non-empty type; "3" would be sent as "3".
				if (Global.CurCompanyType.isEmpty())
					this.put("type", "0");
				else
					this.put("type", Global.CurCompanyType);
				this.put("method", "productList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4215 with the product list, 4216 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4215;
			msg.obj = ret;
		} else {
			msg.what = 4216;
		}

		handler.sendMessage(msg);
	}

	//绑定宿主
	public void AddCompany(String phone, String productType, String tcode, Handler handler){
		// Binding always sends envelope type "0" regardless of the current company; productType
		// inside data names the target.
		Map<String, String> data = new HashMap<>();
		data.put("phone", phone);
		data.put("tcode", tcode);
		data.put("productType", productType);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", "0");
				this.put("method", "bundTcode");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String error = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4217 carries the data map, 4224 carries the msg string.
		if (code.equals("0")) { //OK
			msg.what = 4217;
			msg.obj = ret;
		} else {
			msg.what = 4224;
			msg.obj = error;
		}

		handler.sendMessage(msg);
	}

	/** 推荐伙伴功能——查询新增伙伴  */
	public void GetNewAgent(String agent, Handler handler){
		// newAgent returns an array of newly added partners.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "newAgent");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4225 with the list, 4226 otherwise.
		if (code.equals("0")) { //OK
			msg.what = 4225;
			msg.obj = ret;
		} else {
			msg.what = 4226;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Unlike GetImage, the envelope type comes from the companyType argument, so it works for a
	 * company other than the current one; data.type holds the image type.
	 */
	public void GetCourseImage(String type, String companyType, Handler handler){
		Map<String, String> data =new HashMap<>();
		data.put("type", type);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", companyType);
				this.put("method", "getImage");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4227 and 4228 are shared with GetImage.
		if (code.equals("0")) { //OK
			msg.what = 4227;
			msg.obj = ret;
		} else {
			msg.what = 4228;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Same server method getImage and codes as GetCourseImage, but the envelope type is the
	 * current company.
	 */
	public void GetImage(String type, Handler handler){
		Map<String, String> data =new HashMap<>();
		data.put("type", type);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getImage");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4227;
			msg.obj = ret;
		} else {
			msg.what = 4228;
		}

		handler.sendMessage(msg);
	}

	/**
	 * The caller's map is sent as data unchanged; its keys are whatever the caller put in.
	 */
	public void SendBankCode(Map<String, String> data, Handler handler){
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "sendBankCode");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4229 carries the data map, 4230 carries the server's msg text.
		if (code.equals("0")) { //OK
			msg.what = 4229;
			msg.obj = ret;
		} else {
			msg.what = 4230;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * Caller-built data goes to proveAuto; 4231 and 4232 are shared with AutoProveBank.
	 */
	public void AutoProve(Map<String, String> data, Handler handler){
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "proveAuto");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4231;
			msg.obj = ret;
		} else {
			msg.what = 4232;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * Same as AutoProve but with the server method proveAutoBank.
	 */
	public void AutoProveBank(Map<String, String> data, Handler handler){
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "proveAutoBank");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4231;
			msg.obj = ret;
		} else {
			msg.what = 4232;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 收益界面到账金额查询
	 * @param agent - 商代编号
	 * @param start - 查询开始月份
	 * @param end - 查询结束月份
	 * @param handler - Message
	 */
	public void GetCountMoney(String agent, String start, String end, Handler handler){
		// start and end are sent as given; the reply is an array, one entry per period.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("start", start);
		data.put("end", end);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "countMoney");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4233 with the list; 4240 with the msg text on failure.
		if (code.equals("0")) { //OK
			msg.what = 4233;
			msg.obj = ret;
		} else {
			msg.what = 4240;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 到账金额详细查询
	 * @param agent - 商代编号
	 * @param date - 查询历史月份
	 * @param handler - Message
	 */
	public void GetCountMoneyInfo(String agent, String date, Handler handler){
		// A single date is sent and one object comes back.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("date", date);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "countMoneyInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4241 with the map; 4242 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4241;
			msg.obj = ret;
		} else {
			msg.what = 4242;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 到账返点查询
	 * @param agent - 商代编号
	 * @param tenant - 可为空 指定租户号码
	 * @param type - 0- 月份(格式：2018-01 2018-08) 1-年份(格式：2018 2020)
	 * @param handler - Message
	 */
	public void GetReturnInfo(String agent, String tenant, String type, Handler handler){
		// data.type carries the month/year selector, separate from the envelope type; tenant is
		// sent even when empty.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("tenant", tenant);
		data.put("type", type);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "returnInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4243 with the map; 4244 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4243;
			msg.obj = ret;
		} else {
			msg.what = 4244;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 收益界面点击执行结算按钮，和可提现金额都走此接口
	 * @param agent - 商代编号
	 * @param type - 1- 可提现 2可结算 3 可提现和结算
	 * @param handler - Message
	 */
	public void GetMoneyAble(String agent, String type, Handler handler){
		// type inside data picks which amounts to return.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("type", type);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "moneyAble");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4245 with the map; 4246 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4245;
			msg.obj = ret;
		} else {
			msg.what = 4246;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 提现或者结算
	 * @param name - 户主姓名
	 * @param bankNo - 银行卡号
	 * @param dealType - 1-提现 2-结算
	 * @param money - 所操作的提现或结算金额
	 * @param phone - 银行卡所针对手机号码
	 * @param card - 户主身份证号码
	 * @param agent - 商代编号
	 * @param agentName - 商代姓名
	 * @param handler - Message
	 */
	public void Pay(String name, String bankNo, String dealType, String money, String phone, String card, String agent, String agentName, Handler handler){
		// All eight fields are strings sent as given; money is not parsed or checked here.
		Map<String, String> data =new HashMap<>();
		data.put("name", name);
		data.put("bankNo", bankNo);
		data.put("dealType", dealType);
		data.put("money", money);
		data.put("phone", phone);
		data.put("card", card);
		data.put("agent", agent);
		data.put("agentName", agentName);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "pay");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4247 with the data map; 4248 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4247;
			msg.obj = ret;
		} else {
			msg.what = 4248;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 时间段内的提现和结算的历史
	 * @param agent - 商代编号
	 * @param start - 开始时间
	 * @param end - 结束时间
	 * @param limit - 每页数据
	 * @param page - 当前页码
	 * @param handler - Message
	 */
	public void GetPaidList(String agent, String start, String end, String limit, String page, Handler handler){
		// The company type is put into data as well as into the envelope, so the server sees it in
		// both places.
		Map<String, String> data =new HashMap<>();
		data.put("agent", agent);
		data.put("start", start);
		data.put("end", end);
		data.put("limit", limit);
		data.put("page", page);
		data.put("type", Global.CurCompanyType);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getPaidListInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// data is an object holding the page of history, parsed into a map.
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// Success is 4249 and failure is 4352, with the msg text on failure.
		if (code.equals("0")) { //OK
			msg.what = 4249;
			msg.obj = ret;
		} else {
			msg.what = 4352;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * Sends the order no to sendReminder; success is 4353 with the data map and failure 4354 with
	 * the msg text.
	 */
	public void SendReminder(String no, Handler handler){
		Map<String, String> data =new HashMap<>();
		data.put("no", no);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "sendReminder");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4353;
			msg.obj = ret;
		} else {
			msg.what = 4354;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 获取系统配置信息
	 * @param handler - Message
	 */
	public void GetSysConfig( Handler handler){
		// An empty map produces "data":{}; no argument is sent besides the envelope.
		Map<String, String> data =new HashMap<>();
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getSysConfig");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4355 with the config map; 4356 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4355;
			msg.obj = ret;
		} else {
			msg.what = 4356;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * payImage is sent as a string exactly as given.
	 */
	public void OfflinePay(String orderNo, String payImage, Handler handler){
		Map<String, String> data =new HashMap<>();
		data.put("orderNo", orderNo);
		data.put("payImage", payImage);
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "offlinePay");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Message msg = new Message();
		// Success 4357 carries no obj; failure 4358 carries the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4357;
		} else {
			msg.what = 4358;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/** 宿主兑换审核列表 */
	public void GetExchangeList(String agent, String page, String limit, Handler handler){
		// Uses exchangeList, the same server method as GetHardPointHistory, but never sends status
		// and reports with 4359/4360.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("page", page);
		data.put("limit", limit);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "exchangeList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		if (code.equals("0")) { //OK
			msg.what = 4359;
			msg.obj = ret;
		} else {
			msg.what = 4360;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/**
	 * 获取提货券列表
	 * @param status - 提货券状态  0 - 可使用的券 其他 - 已使用的券
	 */
	public void GetVoucherList(String agent, String status, String page, String limit, Handler handler){
		// status is always sent here, even when empty, unlike GetHardPointHistory.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("page", page);
		data.put("limit", limit);
		data.put("status", status);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getVoucherList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		// data is parsed with PublicFunction.JsonToMap rather than this class's JsonToMap.
		Map<String, String> ret = PublicFunction.JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// status "0" reports with 4361/4368; any other status, including an empty one, reports
		// with 4369/4370.
		if (status.equals("0"))
		{
			if (code.equals("0")) { //OK
				msg.what = 4361;
				msg.obj = ret;
			} else {
				msg.what = 4368;
				msg.obj = PublicFunction.GetMapValue(resp, "msg");
			}
		}
		else {
			if (code.equals("0")) { //OK
				msg.what = 4369;
				msg.obj = ret;
			} else {
				msg.what = 4370;
				msg.obj = PublicFunction.GetMapValue(resp, "msg");
			}
		}

		handler.sendMessage(msg);
	}

	/** 宿主兑换信息 */
	public void GetExchangeInfo(String id, Handler handler){
		// Fetches one exchange by id through exchangeInfo; the reply map comes from
		// PublicFunction.JsonToMap.
		Map<String, String> data = new HashMap<>();
		data.put("id", id);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "exchangeInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = PublicFunction.JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4371 with the map; 4372 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4371;
			msg.obj = ret;
		} else {
			msg.what = 4372;
			msg.obj = PublicFunction.GetMapValue(resp, "msg");
		}

		handler.sendMessage(msg);
	}

	/** 提货券使用 */
	public void VoucherMoney(String agent, List<String> voucher, Handler handler){
		// voucher is a List, so it goes into the Object-typed map and is serialized as a JSON
		// array.
		Map<String, Object> data = new HashMap<>();
		data.put("agent", agent);
		data.put("voucher", voucher);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "voucherMoney");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		// Success 4373 carries no obj; only failure 4374 carries the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4373;
		} else {
			msg.obj = msgstr;
			msg.what = 4374;
		}
		handler.sendMessage(msg);
	}

	/** 团队奖励列表
	 * @param agent 商代编号
	 * */
	public void GetTeamMoneyInfo(String agent, Handler handler){
		// page is fixed at "1" and limit at "10000", so one request asks for up to 10000 rows.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("page", "1");
		data.put("limit", "10000");

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "teamRewardsMoneyInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4375 with the list; 4376 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4375;
			msg.obj = ret;
		} else {
			msg.what = 4376;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/** 保存租户标注
	 * @param tenant 租户名称
	 * @param remarks 备注信息
	 * */
	public void SaveTenantMarks(String tenant, String remarks, Handler handler){
		// tenant and remarks go to saveRemarks as given.
		Map<String, String> data = new HashMap<>();
		data.put("tenant", tenant);
		data.put("remarks", remarks);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "saveRemarks");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// Success is 4377 with the data map; failure is 4384 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4377;
			msg.obj = ret;
		} else {
			msg.what = 4384;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/** 租户附加信息
	 * @phone 申请人手机号
	 * @sn POS机编号
	 * @tenantName 租户名称
	 * @agent 商代编号
	 * */
	public void SaveTenantExtra(String tenantName, String phone, String sn, String agent, Handler handler){
		// Uses the same server method saveRemarks as SaveTenantMarks, but with tenantName, phone,
		// sn and agent and its own codes.
		Map<String, String> data = new HashMap<>();
		data.put("tenantName", tenantName);
		data.put("phone", phone);
		data.put("sn", sn);
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "saveRemarks");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4385 with the data map; 4386 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4385;
			msg.obj = ret;
		} else {
			msg.what = 4386;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/** 商代上级信息
	 * @agent 商代编号
	 * */
	public void GetParentInfo(String agent, Handler handler){
		// getMyParent returns one object for the agent's superior.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getMyParent");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4387 with the map; 4388 with the msg text.
		if (code.equals("0")) { //OK
			msg.what = 4387;
			msg.obj = ret;
		} else {
			msg.what = 4388;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/** 商代获取验证码
	 * @phone 申请人手机号
	 * */
	public void GetCode(String phone, Handler handler){
		// A flat object with flag and phone, no envelope, posted via PostNoTokenUncompress to
		// unapp/sendSms.
		Map<String, Object> data = new HashMap<>();
		data.put("flag", "android");
		data.put("phone", phone);

		final String json = this.ObjectMapToJson(data);
		String retStr=HttpUtils.PostNoTokenUncompress(json,"unapp/sendSms");
		Map<String, String> resp = JsonToMap(retStr);
		String code = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		// Both branches carry the server's msg text, so the handler can show it either way.
		if (code.equals("0")) { //OK
			msg.what = 4389;
			msg.obj = msgstr;
		} else {
			msg.what = 4390;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/** 检测验证码
	 * @phone 申请人手机号
	 * @code 验证码
	 * */
	public void CheckCode(String phone, String code, Handler handler){
		// The local for the reply code is named codes because the parameter code already holds the
		// SMS code.
		Map<String, String> data = new HashMap<>();
		data.put("phone", phone);
		data.put("code", code);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "validateSmsCode");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		// 4391 or 4392, each with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4391;
			msg.obj = msgstr;
		} else {
			msg.what = 4392;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}


	/**
	 * 获取POS机相关信息
	 * @param sn pos编号SN号
	 * @param handler Message
	 */
	public  void GetPosRemarks(final String sn, Handler handler){
		// Looks up POS details by sn; the reply map comes from PublicFunction.JsonToMap.
		Map<String, String> data = new HashMap<>();
		data.put("sn", sn);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "getPosRemarks");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = PublicFunction.JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4393 with the map; 4400 with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4393;
			msg.obj = ret;
		} else {
			msg.what = 4400;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 保存POS相关信息
	 * @param sn pos编号SN号
	 * @param name 租户小店(商家)名称
	 * @param phone 小店（商家）手机号
	 * @param remarks 备注信息
	 * @param handler Message
	 */
	public  void SavePosRemarks(final String sn, String name, String phone, String remarks, Handler handler){
		// sn, name, phone and remarks are sent to savePosRemarks as given.
		Map<String, String> data = new HashMap<>();
		data.put("sn", sn);
		data.put("name", name);
		data.put("phone", phone);
		data.put("remarks", remarks);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "savePosRemarks");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		// 4401 or 4402, both with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4401;
			msg.obj = msgstr;
		} else {
			msg.what = 4402;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取消息列表
	 * @param phone 手机号码
	 * @param parent_id 0 - 首页消息 其他 - 解锁列表
	 * @param handler Message
	 */
	public  void GetMessageList(final String phone, String parent_id, Handler handler){
		// parent_id chooses which list the server returns and which codes are used below.
		Map<String, String> data = new HashMap<>();
		data.put("phone", phone);
		data.put("parent_id", parent_id);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "noticelimitlist");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> retdata = PublicFunction.JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		// Two levels are unwrapped: data is an object whose result field holds the array, so a
		// reply {"data":{"result":[{"id":"1"}]}} yields one map with id "1".
		List<Map<String, String>> ret = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(retdata, "result"));
		Message msg = new Message();
		// parent_id "0" reports with 4403/4404; any other value with 4405/4406.
		if (parent_id.equals("0"))
		{
			if (codes.equals("0")) { //OK
				msg.what = 4403;
				msg.obj = ret;
			} else {
				msg.what = 4404;
				msg.obj = msgstr;
			}
		}
		else {
			if (codes.equals("0")) { //OK
				msg.what = 4405;
				msg.obj = ret;
			} else {
				msg.what = 4406;
				msg.obj = msgstr;
			}
		}
		handler.sendMessage(msg);
	}

	/**
	 * 更新消息为已读
	 * @param id 消息id
	 * @param handler Message
	 */
	public  void UpdateMessageStatus(final String id, Handler handler){
		// Marks one message read by id; both outcomes carry the msg text, as 4407 or 4408.
		Map<String, String> data = new HashMap<>();
		data.put("id", id);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "updatenoticestatus");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		if (codes.equals("0")) { //OK
			msg.what = 4407;
			msg.obj = msgstr;
		} else {
			msg.what = 4408;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 更新所有消息为已读
	 * @param agent 商代编号
	 * @param parent_id 0 - 首页消息 其他 - 解锁列表
	 * @param handler Message
	 */
	public  void UpdateAllMessageStatus(final String agent, String parent_id, Handler handler){
		// agent and parent_id pick which group of messages is marked read.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("parent_id", parent_id);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "updateAllNoticeStatus");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		// 4409 or 4416, both with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4409;
			msg.obj = msgstr;
		} else {
			msg.what = 4416;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取身份信息认证
	 * @param phone 申请人手机号
	 * @param cardName 申请人姓名
	 * @param cardId 申请人身份证号
	 * @param handler Message
	 */
	public  void ProveName(final String phone, String cardName, String cardId, Handler handler){
		// phone, cardName and cardId go to proveIdCode as given.
		Map<String, String> data = new HashMap<>();
		data.put("phone", phone);
		data.put("cardName", cardName);
		data.put("cardId", cardId);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "proveIdCode");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Message msg = new Message();
		// 4417 or 4418, both with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4417;
			msg.obj = msgstr;
		} else {
			msg.what = 4418;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取推广信息
	 * @param agent 商代编号
	 * @param handler Message
	 */
	public  void GetPromoteInfo(final String agent, Handler handler){
		// promoteInfo returns one object, parsed with PublicFunction.JsonToMap.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "promoteInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = PublicFunction.JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4419 with the map; 4420 with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4419;
			msg.obj = ret;
		} else {
			msg.what = 4420;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

/**
 * 获取账单列表
 * @param startTime 开始时间
 * @param endTime 结束时间
 * @param order 排序
 * @param page 当前页码
 * @param accType 账户流水类别
 * @param handler Message
 */
public  void getBillList(String startTime,String endTime,String order,String page,String accType,Handler handler){
	// productType and agent come from Global, so both must be set before calling; only the date
	// range, order, page and accType come from arguments.
	Map<String, String> data = new HashMap<>();
	data.put("productType", Global.CurCompanyType);
	data.put("agent", Global.Agent);
	// The page size is fixed at "10" rows.
	data.put("limit", "10");
	data.put("startTime", startTime);
	data.put("endTime", endTime);
	data.put("order", order);
	data.put("page", page);
	data.put("accType", accType);

	// The order of puts here does not matter; HashMap and JSON object keys carry no order.
	final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
		{
			this.put("type", Global.CurCompanyType);
			this.put("method", "myAccountInfo");
			this.put("flag","android");
			this.put("data", data);
		}});
	String retStr=HttpUtils.Post(json,"app/entrance");
	Map<String, String> resp = JsonToMap(retStr);
	String codes = PublicFunction.GetMapValue(resp, "code");
	Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
	Message msg = new Message();
	// 4419 and 4420 are the same codes GetPromoteInfo sends; here failure carries no obj.
	if (codes.equals("0")) { //OK
		msg.what = 4419;
		msg.obj = ret;
	} else {
		msg.what = 4420;
	}
	handler.sendMessage(msg);
}

	/**
	 * 账单详情
	 * @param data 参数集合
	 * @param handler Message
	 */
	public void getBillDetail(HashMap<String,
			String> data, Handler handler){
		// The caller's HashMap is sent as data unchanged to myProfitSingle.
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("type", Global.CurCompanyType);
				this.put("method", "myProfitSingle");
				this.put("flag","android");
				this.put("data", data);
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4421 with the detail map; 4422 without obj.
		if (codes.equals("0")) { //OK
			msg.what = 4421;
			msg.obj = ret;
		} else {
			msg.what = 4422;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取仓库列表
	 * @param phone 商代手机号
	 * @param handler Message
	 */
	public void GetStoreInfo(final String phone, Handler handler){
		// warehouseList returns an array of warehouse objects for the phone.
		Map<String, String> data = new HashMap<>();
		data.put("phone", phone);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "warehouseList");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		List<Map<String, String>> ret = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4423 with the list; 4424 with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4423;
			msg.obj = ret;
		} else {
			msg.what = 4424;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 凭证金额排行信息
	 * @param agent 商代编号
	 * @param type 查询标志位 1下级排名 2租户排名
	 * @param dateStart 起始时间 格式:2018-08-07 或者 2018-08
	 * @param dateEnd 结束时间 格式:2018-08-07 或者 2018-08
	 * @param handler Message
	 */
	public void GetRichMoneyInfo(final String agent, final String type, String dateStart, String dateEnd, Handler handler){
		// page is fixed at "1" and limit at "10000"; type and the date bounds are sent as given.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("page", "1");
		data.put("limit", "10000");
		data.put("type", type);
		data.put("dateStart", dateStart);
		data.put("dateEnd", dateEnd);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "voucherMoneyCountInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// Success is 4425 and failure is 4432, with the msg text on failure.
		if (codes.equals("0")) { //OK
			msg.what = 4425;
			msg.obj = ret;
		} else {
			msg.what = 4432;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}


	/**
	 * 代理商购买统计
	 * @param agent 商代编号
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param accType account表的字段acctype PM01/DM01 宿主购买
	 * @param handler Message
	 */
	public void AccountAnalysis(String agent, String startTime, String endTime, String accType, Handler handler){
		// order, limit and page are fixed at "desc", "10" and "1", and productType comes from
		// Global.CurCompanyType.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("productType", Global.CurCompanyType);
		data.put("startTime", startTime);
		data.put("endTime", endTime);
		data.put("order", "desc");
		data.put("limit", "10");
		data.put("page", "1");
		try
		{
			// The single accType is wrapped into a one-element JSON array and stored as its text,
			// so "A" becomes the string ["A"]; data is a String map, so the server receives that
			// as a JSON string, not a nested array.
			List<String> accs = new ArrayList<>();
			accs.add(accType);
			JSONArray ja = new JSONArray(accs);
			data.put("accType", ja.toString());
		}catch (Exception e){

		}
		// If the try block failed, data is sent without accType.
		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "myAccountAnalysis");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4435 with the map; 4436 with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4435;
			msg.obj = ret;
		} else {
			msg.what = 4436;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取活动金额
	 * @param agent 商代编号
	 * @param handler Message
	 */
	public void GetActivityMoneyCount(String agent, Handler handler){
		// activityMoneyCount returns one object for the agent.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "activityMoneyCount");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		String msgstr = PublicFunction.GetMapValue(resp, "msg");
		Map<String, String> ret = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		Message msg = new Message();
		// 4437 with the map; 4438 with the msg text.
		if (codes.equals("0")) { //OK
			msg.what = 4437;
			msg.obj = ret;
		} else {
			msg.what = 4438;
			msg.obj = msgstr;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取活动金额详细信息
	 * @param agent 商代编号
	 * @param handler Message
	 */
	public void GetActivityMoneyInfo(String agent, String startTime, String endTime, Handler handler){
		// page "1" and limit "10000" are fixed; the time bounds are sent as given.
		Map<String, String> data = new HashMap<>();
		data.put("agent", agent);
		data.put("startTime", startTime);
		data.put("endTime", endTime);
		data.put("page", "1");
		data.put("limit", "10000");

		final String json = this.ObjectMapToJson(new HashMap<String, Object>(){
			{
				this.put("data", data);
				this.put("type", Global.CurCompanyType);
				this.put("method", "activityMoneyInfo");
				this.put("flag","android");
			}});
		String retStr=HttpUtils.Post(json,"app/entrance");
		Map<String, String> resp = JsonToMap(retStr);
		String codes = PublicFunction.GetMapValue(resp, "code");
		// data is an object whose list field holds the rows, so it is unwrapped twice.
		Map<String, String> retdata = JsonToMap(PublicFunction.GetMapValue(resp, "data"));
		List<Map<String, String>> ret = JsonDataToListMap(PublicFunction.GetMapValue(retdata, "list"));
		Message msg = new Message();
		// 4439 carries the row list; 4440 carries nothing.
		if (codes.equals("0")) { //OK
			msg.what = 4439;
			msg.obj = ret;
		} else {
			msg.what = 4440;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Turns a JSON object into a flat map of strings; it never throws and returns an empty map
	 * when the input is null or not a JSON object.
	 */
	public Map<String,String> JsonToMap(String jsonStr)
	{
		Map<String,String> mapRet = new HashMap<>();
		try
		{
			// JSONObject's constructor throws JSONException on malformed text, which the catch
			// absorbs.
			JSONObject jo = new JSONObject(jsonStr);
			Iterator it = jo.keys();
			while (it.hasNext())
			{
				String key = (String)it.next();
				// getString converts any value to text, so a numeric code 0 becomes "0" and a
				// nested object {"a":1} becomes the string {"a":1}, ready to be parsed again.
				String valuestr = jo.getString(key);
				mapRet.put(key,valuestr);
			}
		}
		catch(Exception ee)
		{
		}


		// If parsing fails part way through, the keys read so far are kept; for
		// '{"code":"0","msg":"ok"}' the result has two entries.
		return mapRet;
	}

	/**
	 * Serializes a string map to a compact JSON object; the flat cart, payment and courier calls
	 * use it.
	 */
	public String MapToJson(Map<String,String> mapdata)
	{
		// JSONObject copies the entries when it is built, so later changes to mapdata do not alter
		// the returned text.
		JSONObject ob = new JSONObject(mapdata);
		String jsonRet="";
		try
		{
			// If toString threw, the empty string set above would be returned instead.
			jsonRet=ob.toString();
		}
		catch(Exception e)
		{
		}
		return jsonRet;
	}

	/**
	 * Used for the envelope; nested Map values become JSON objects and Collection values become
	 * JSON arrays, for example {"data":{"agent":"A1"},"method":"m","flag":"android"}.
	 */
	public String ObjectMapToJson(Map<String,Object> mapdata)
	{
		JSONObject ob = new JSONObject(mapdata);
		String jsonRet="";
		try
		{
			jsonRet=ob.toString();
		}
		catch(Exception e)
		{
		}
		return jsonRet;
	}

	/**
	 * Parses a JSON array of objects into a list of string maps; null, malformed or non-array
	 * input gives an empty list.
	 */
	public List<Map<String,String>> JsonDataToListMap(String jsonstr)
	{
		List<Map<String,String>> mapret = new ArrayList<>();
		try
		{
			// An empty array "[]" yields an empty list without error.
			JSONArray list = new JSONArray(jsonstr);
			for (int i = 0; i < list.length(); i++)
			{
				Map<String,String> mapstr = new HashMap<>();
				mapstr.clear();
				// getJSONObject throws when an element is not an object; the catch ends the loop,
				// so elements before it are kept.
				JSONObject jo = list.getJSONObject(i);
				Iterator it = jo.keys();
				while (it.hasNext())
				{
					String key = (String)it.next();
					String valuestr = jo.getString(key);
					mapstr.put(key, valuestr);
				}
				// Each element gets its own map, so entries never share state.
				mapret.add(mapstr);
			}
		}
		catch(Exception ee)
		{
		}
		return mapret;
	}

	/**
	 * Parses a JSON array of strings, for example ["A1","A2"] into a two-element list.
	 */
	public List<String> JsonDataToList(String jsonstr)
	{
		List<String> listRet = new ArrayList<>();
		try
		{
			JSONArray list = new JSONArray(jsonstr);
			for (int i = 0; i < list.length(); i++)
			{
				// The cast fails with ClassCastException on a number or object element, which
				// stops parsing and keeps the earlier entries.
				listRet.add((String)list.get(i));
			}
		}
		catch(Exception ee)
		{
		}
		return listRet;
	}
}
