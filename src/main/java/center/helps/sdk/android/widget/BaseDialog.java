/*
 * Passes context and theme straight to Dialog; subclasses supply their own content.
 */
package center.helps.sdk.android.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类；内容由子类自行设置
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
