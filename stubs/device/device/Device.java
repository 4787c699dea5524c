// Stand-in for the device: starts the API server stand-in, opens the app's launcher activity under Robolectric
// and does what a phone and a finger do, no logic of the app. Commands on stdin, one a line: show, click <id> [n],
// longclick <id> [n], type <id> <text>, item <list id> <pos>, swipe <id> <dx> <dy>, back, wait, result <path or text>,
// quit; after each it prints the screen. Start from the project root: mvn -q test-compile exec:java
package device;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import server.ApiServer;

/**
 * Runs the app under Robolectric as a phone would, started through JUnitCore so that run() gets
 * the runner's environment. run() starts the API server and opens the launcher activity, then
 * reads stdin commands. Each command is executed, the main looper idles, and settle() opens or
 * closes activities before the screen is printed. The stack of Screen controllers is the back
 * stack, and intents aimed at no activity class of the app are held in outside until a result or
 * back command answers them. find() and list() see only views that are shown and not off screen
 * sideways, searching the open dialog before the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // as a phone draws: bitmaps decode and save
public class Device {
  public static void main(String[] args) {
    Result r = JUnitCore.runClasses(Device.class);
    r.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  static final String SCAN = "com.google.zxing.client.android.SCAN";
  static final int CONTENT = android.R.id.content;

  /** An activity on the back stack, and how it was started. */
  static class Screen {
    ActivityController<? extends Activity> c; Intent intent; int request;
    Activity a() { return c.get(); }
  }

  /** The phone's media store: a file scan (a camera intent's file Uri) gives the file's Uri; the rest as Robolectric. */
  public static class Media extends ContentProvider {
    int n;
    public boolean onCreate() { return true; }
    /**
     * The method name and the given bundle are ignored: every call answers with the argument's
     * path as a file Uri, whereas the platform's media store chooses its work by the method named.
     */
    public Bundle call(String method, String arg, Bundle x) { x = new Bundle(); x.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); return x; }
    /**
     * Every query gives null here, unlike the platform's media store, which answers with a cursor.
     */
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri u) { return null; }
    /**
     * The values are dropped, and the Uri only gets a running counter appended, so nothing
     * inserted can be read back.
     */
    public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "" + ++n); }
    /**
     * Delete and update report one row whatever the Uri or selection, while the platform's media
     * store counts the rows it actually changed.
     */
    public int delete(Uri u, String s, String[] a) { return 1; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 1; }
  }

  final List<Screen> stack = new ArrayList<>();
  PrintStream out;
  IntentForResult outside;   // an intent another app answers (camera, gallery, scanner, dialer)
  Activity any;              // any activity, to read the started-activity records
  Set<Thread> baseline;
  int toasts;

  @Test
  public void run() throws Exception {
    out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
    baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
    Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    ApiServer server = ApiServer.start(8086, "stubs/server/seed.json");
    try {
      Application app = RuntimeEnvironment.getApplication();
      open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
      settle();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
      for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
        if ((line = line.trim()).isEmpty() || line.startsWith("#")) continue;
        out.println("> " + line);
        try {
          command(line); idle(); settle();
        } catch (Throwable e) {
          out.println("error: " + e);
          e.printStackTrace();
        }
        out.println(screen());
        toasts = ShadowToast.shownToastCount();
      }
    } finally {
      server.stop();
    }
  }

  static RuntimeException no(String why) { return new IllegalStateException(why); }

  void command(String line) throws Exception {
    String[] w = line.split("\\s+", 3);
    String cmd = w[0], arg = w.length > 1 ? w[1] : "", rest = w.length > 2 ? w[2].trim() : "";
    if (cmd.equals("show")) return;
    if (cmd.equals("wait")) { waitIdle(); return; }
    if (cmd.equals("back") && outside != null) { answer(Activity.RESULT_CANCELED, null); return; }
    if (cmd.equals("result")) {
      if (outside == null) throw no("no other app is open");
      answer(Activity.RESULT_OK, line.substring(6).trim());
      return;
    }
    if (outside != null) throw no("another app is open: result or back");
    if (stack.isEmpty()) throw no("the app is closed");
    if (cmd.equals("back")) {
      if (dialog() != null) dialog().onBackPressed(); else top().a().onBackPressed();
    } else if (cmd.equals("type")) {
      View v = find(arg, 0);
      if (!(v instanceof EditText) || !v.isEnabled()) throw no(arg + " is not an enabled text field");
      v.requestFocus();
      ((EditText) v).setText(rest);
      ((EditText) v).setSelection(rest.length());
    } else if (cmd.equals("item")) {
      View l = find(arg, 0);
      if (!(l instanceof AdapterView)) throw no(arg + " is not a list");
      AdapterView<?> av = (AdapterView<?>) l;
      int p = Integer.parseInt(rest);
      if (p < 0 || p >= av.getCount()) throw no("no item " + p);
      if (av instanceof Spinner) { av.setSelection(p); return; }
      if (av.getChildAt(p - av.getFirstVisiblePosition()) == null) {   // scroll to it first
        av.setSelection(p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      }
      av.performItemClick(av.getChildAt(p - av.getFirstVisiblePosition()), p, av.getItemIdAtPosition(p));
    } else if (cmd.equals("click") || cmd.equals("longclick")) {
      View v = find(arg, rest.isEmpty() ? 0 : Integer.parseInt(rest));
      while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View
          && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();   // the touch reaches the parent
      if (!v.isEnabled()) throw no(arg + " is disabled");
      else if (cmd.equals("click")) v.performClick();
      else v.performLongClick();
    } else if (cmd.equals("swipe")) {   // a finger down on the view's middle, moved by dx, dy, and up
      View v = find(arg, 0);
      String[] d = rest.split("\\s+");
      float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = Float.parseFloat(d[0]), dy = Float.parseFloat(d[1]);
      long t = SystemClock.uptimeMillis();
      v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
      for (int k = 1; k <= 20; k++)
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 20, y + dy * k / 20, 0));
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    } else throw no("unknown command");
  }

  Screen top() { return stack.get(stack.size() - 1); }

  void open(Intent i, int request) throws Exception {
    Screen s = new Screen(), below = stack.isEmpty() ? null : top();
    if (below != null) below.c.pause();
    int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    if ((i.getFlags() & task) == task) {   // a new task: the old screens go
      for (Screen o : stack) (o == below ? o.c.stop() : o.c).destroy();
      stack.clear();
      below = null;
    }
    s.c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
    s.intent = i;
    s.request = request;
    if (below != null) below.c.stop();
    stack.add(s);
    any = s.a();
  }

  void close(int k) {
    Screen s = stack.remove(k);
    boolean wasTop = k == stack.size();
    if (wasTop) s.c.pause().stop();
    s.c.destroy();
    if (!wasTop || stack.isEmpty()) return;
    if (s.request >= 0) shadowOf(top().a()).receiveResult(s.intent, shadowOf(s.a()).getResultCode(), shadowOf(s.a()).getResultIntent());
    top().c.restart().resume();
  }

  /** Started activities open (or another app does), finished ones close. */
  void settle() throws Exception {
    for (boolean again = true; again && any != null; ) {
      again = false;
      List<IntentForResult> started = new ArrayList<>();
      for (IntentForResult r; (r = shadowOf(any).getNextStartedActivityForResult()) != null; ) started.add(0, r);
      while (shadowOf(any).getNextStartedActivity() != null) { }
      for (IntentForResult r : started) {
        again = true;
        Class<?> cls = null;
        try {
          if (!SCAN.equals(r.intent.getAction())) cls = Class.forName(r.intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) { }
        if (cls != null && Activity.class.isAssignableFrom(cls)) open(r.intent, r.requestCode);
        else if (!stack.isEmpty()) { outside = r; top().c.pause().stop(); }
      }
      for (int k = stack.size() - 1; k >= 0; k--)
        if (stack.get(k).a().isFinishing()) { close(k); again = true; }
      idle();
    }
  }

  /** The other app answers (a scan gives text, a camera or gallery a file), or Back cancels it. */
  void answer(int code, String arg) throws Exception {
    Intent data = null;
    if (code == Activity.RESULT_OK && SCAN.equals(outside.intent.getAction())) data = new Intent().putExtra("SCAN_RESULT", arg);
    else if (code == Activity.RESULT_OK) {
      File f = new File(arg).getAbsoluteFile();
      if (!f.isFile()) throw no("no file " + f);
      Uri to = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // the camera writes here
      if (to != null && "file".equals(to.getScheme())) Files.copy(f.toPath(), new File(to.getPath()).toPath(), REPLACE_EXISTING);
      data = new Intent().setData(Uri.fromFile(f));
    }
    IntentForResult r = outside;
    outside = null;
    if (r.requestCode >= 0) shadowOf(top().a()).receiveResult(r.intent, code, data);
    top().c.restart().resume();
  }

  void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The clock runs and the main looper idles until all is quiet (5 s at most). */
  void waitIdle() throws Exception {
    long end = System.currentTimeMillis() + 5000;
    String last = "";
    for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; ) {
      Thread.sleep(30);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      settle();
      String s = screen();
      quiet = s.equals(last) && !working() ? quiet + 1 : 0;
      last = s;
    }
  }

  /** Whether a thread the app started (new Thread(), AsyncTask) is still at work. */
  boolean working() {
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (!baseline.contains(t) && t.isAlive() && t.getState() != Thread.State.WAITING
          && t.getName().matches("Thread-\\d+|AsyncTask #\\d+")) return true;
    return false;
  }

  Dialog dialog() {
    List<Dialog> l = ShadowDialog.getShownDialogs();
    for (int k = l.size() - 1; k >= 0; k--) if (l.get(k).isShowing()) return l.get(k);
    return null;
  }

  /** Adds the visible views under v (not those off screen sideways: other pages). */
  static List<View> walk(View v, List<View> l) {
    int[] xy = new int[2];
    for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
      View c = ((ViewGroup) v).getChildAt(k);
      c.getLocationOnScreen(xy);
      int w = c.getRootView().getWidth();
      if (c.isShown() && (w == 0 || xy[0] < w && xy[0] + c.getWidth() > 0)) walk(c, add(l, c));
    }
    return l;
  }

  static List<View> add(List<View> l, View v) { l.add(v); return l; }

  static String idName(View v) {
    if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
    try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return null; }
  }

  /** The n-th visible view with that id, in the open dialog first, then in the activity. */
  View find(String name, int n) {
    List<View> l = new ArrayList<>();
    if (dialog() != null) walk(dialog().findViewById(CONTENT), l);
    walk(top().a().findViewById(CONTENT), l);
    for (View v : l) if (name.equals(idName(v)) && n-- == 0) return v;
    throw no("no visible view " + name);
  }

  static String text(CharSequence s) { return s == null ? "" : s.toString().replace("\n", "\\n"); }

  /** Prints each visible view with an id; a list prints its rows' texts instead of their views. */
  static void list(View root, StringBuilder b) {
    for (View v : walk(root, new ArrayList<>())) {
      String name = idName(v);
      boolean inList = false;
      for (ViewParent p = v.getParent(); p != null; p = p.getParent()) inList |= p instanceof AdapterView;
      if (name == null || inList) continue;
      b.append("\n  ").append(name).append(' ').append(v.getClass().getSimpleName());
      if (v instanceof CompoundButton) b.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
      if (v instanceof TextView) b.append(" \"").append(text(((TextView) v).getText())).append('"');
      if (!v.isEnabled()) b.append(" (disabled)");
      if (!(v instanceof AdapterView)) continue;
      AdapterView<?> av = (AdapterView<?>) v;
      b.append(" items=").append(av.getCount());
      for (int k = 0; k < av.getChildCount(); k++) {
        List<String> t = new ArrayList<>();
        for (View c : walk(av.getChildAt(k), add(new ArrayList<>(), av.getChildAt(k))))
          if (c instanceof TextView && ((TextView) c).length() > 0) t.add(text(((TextView) c).getText()));
        String row = String.join(" | ", t);
        b.append("\n    [").append(av.getFirstVisiblePosition() + k).append("] ").append(row.length() > 120 ? row.substring(0, 120) + "..." : row);
      }
    }
  }

  String screen() {
    StringBuilder b = new StringBuilder("screen: ");
    b.append(stack.isEmpty() ? "(home screen; the app is closed)" : top().a().getClass().getSimpleName());
    for (int k = 0; stack.size() > 1 && k < stack.size(); k++)
      b.append(k == 0 ? "   [back stack: " : " > ").append(stack.get(k).a().getClass().getSimpleName());
    if (stack.size() > 1) b.append(']');
    if (!stack.isEmpty()) list(top().a().findViewById(CONTENT), b);
    if (dialog() != null) list(dialog().findViewById(CONTENT), b.append("\ndialog: ").append(dialog().getClass().getSimpleName()));
    if (outside != null) b.append("\nother app open: ").append(outside.intent.toUri(0)).append(outside.requestCode >= 0 ? "  (result or back)" : "  (back)");
    if (ShadowToast.shownToastCount() > 0)
      b.append(ShadowToast.shownToastCount() != toasts ? "\ntoast: " : "\ntoast (earlier): ").append(text(ShadowToast.getTextOfLatestToast()));
    return b.append('\n').toString();
  }
}
