package com.example.administrator.tsposapp;

/** Product type 2's agent detail (MyChildActivity): the same rates and returns screen as AgentInfoXzfActivity. */
public class AgentInfoTfActivity extends AgentInfoXzfActivity {
}
