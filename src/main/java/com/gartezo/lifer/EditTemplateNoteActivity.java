package com.gartezo.lifer;

/**
 * The editor for templates: LazyTemplateManageActivity lists the rows saved with mode 4.
 */
public class EditTemplateNoteActivity extends EditMyNoteActivity {

    public EditTemplateNoteActivity() {
        mode = 4;
    }
}
