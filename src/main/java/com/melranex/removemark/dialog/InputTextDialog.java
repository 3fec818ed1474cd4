/*
 * Text-entry dialog. Confirm passes the typed text to the listener and dismisses; tapping the
 * surrounding layout cancels without calling the listener. setText prefills and selects the text
 * so that typing replaces it.
 */
package com.melranex.removemark.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.watermark.photoeraser.R;

// 文字贴纸的输入框，确定后把文字交给监听
public class InputTextDialog extends Dialog {

    public interface TextConfirmListener {
        void onConfirm(String text);
    }

    private final TextConfirmListener listener;
    private final EditText inputEdit;

    public InputTextDialog(Context context, int themeResId, TextConfirmListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setContentView(R.layout.dialog_input_text);
        inputEdit = findViewById(R.id.inputEdit);
        findViewById(R.id.confirmText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputTextDialog.this.listener != null) {
                    // The text is passed as typed, including when it is empty.
                    InputTextDialog.this.listener.onConfirm(inputEdit.getText().toString());
                }
                dismiss();
            }
        });
        // 点输入栏以外的地方关闭
        findViewById(R.id.inputLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, also fires any cancel listener; the text listener is not
                // called.
                cancel();
            }
        });
    }

    // 显示原文字并全选，输入即替换
    public InputTextDialog setText(String text) {
        inputEdit.setText(text);
        inputEdit.selectAll();
        return this;
    }
}
