package com.example.administrator.tsposapp;

/** Product type 1's agent detail (MyChildActivity): the Anpos rates screen under the name its caller uses. */
public class AgentInfoActivity extends AgentInfoAnposActivity {
}
