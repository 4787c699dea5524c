package com.example.administrator.tsposapp;

/** Product type 5's agent detail (MyChildActivity): the same rates and returns screen as AgentInfoXzfActivity. */
public class AgentInfoTyfActivity extends AgentInfoXzfActivity {
}
