package com.gartezo.lifer;

/**
 * The editor as the home-screen widgets open it ("editModel" "update", "mynote_id").
 */
public class EditWigetNoteActivity extends EditMyNoteActivity {
}
