/*
 * Builds the SDK's login and registration widgets in code: labelled input rows, a captcha row, a
 * phone-code row with a verify button, titles, single and paired buttons, an agreement checkbox
 * with a countdown, and a notice block. Each builder returns a LinearLayout whose children carry
 * the public tag constants, so callers find them with findViewWithTag. Every size goes through
 * dip2px, so the Context given to the constructor must stay usable for as long as the builders are
 * called. Helper listener and task classes receive this instance. A country-code picker dialog is
 * offered only when the location is not "cn".
 */
package com.beldelin.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLang;
import com.beldelin.platform.android.BeldelinPhoneCodes;
import center.helps.sdk.android.widget.ConfirmDialog;
import center.helps.sdk.android.widget.ViewUtil;

public class BeldelinViewUtils {

    private final int initValue = 0;
    Context context;
    /**
     * Created once per instance and bound to this object.
     */
    Handler countDownHandler = new CountDownHandler(this);
    /**
     * Set by crateCountDownTV; each call replaces it, so only the most recent countdown view is
     * held here.
     */
    TextView countDownView;
    private BeldelinLang lang;
    boolean countFinished = false;
    boolean locked = false;
    /**
     * Tags put on built children; callers pass these same strings to findViewWithTag to reach the
     * label, input, image, clear button and buttons.
     */
    public static final String TEXTVIEW_TAG = "textView";
    public static final String EDITTEXT_TAG = "editText";
    public static final String IMAGEVIEW_TAG = "imageView";
    public static final String CHA_TAG = "cha";
    public static final String BUTTON_TAG = "button";
    public static final String BUTTON1_TAG = "btn1Tag";
    public static final String BUTTON2_TAG = "btn2Tag";

    public BeldelinViewUtils(Context context) {
        lang = BeldelinLang.getInstance();
        this.context = context;
    }

    /**
     * Builds one row: a label, an input that takes the remaining width, and a clear button that is
     * shown only while the input has text. With showFlag set outside the "cn" location, the label
     * shows a fixed default code and opens the country-code picker when clicked.
     */
    public LinearLayout createInputLayout(String title, String hintText, boolean showFlag) {
        LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2dp side margins and an 8dp bottom margin separate stacked rows.
        lytparam.setMargins(dip2px(2), 0, dip2px(2), dip2px(8));

        LinearLayout mParentLyt = new LinearLayout(context);
        mParentLyt.setOrientation(LinearLayout.HORIZONTAL);
        // No corner radius, a 1-pixel gray stroke (the width is not passed through dip2px), and
        // fill 0, which is a fully transparent color.
        mParentLyt.setBackgroundDrawable(createRoundedBackground(0, 1,
                Color.GRAY, 0));
        mParentLyt.setGravity(Gravity.CENTER);
        mParentLyt.setPadding(dip2px(10), 0, dip2px(10), 0);

        TextView txtview = new TextView(context);
        txtview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        txtview.setGravity(Gravity.CENTER);
        txtview.setTextColor(Color.parseColor("#537fa8"));
        // The size is given in pixels from dip2px, so it scales with screen density but ignores
        // the user's font-scale setting.
        txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        txtview.setTag(TEXTVIEW_TAG);
        txtview.setText(title);
        mParentLyt.addView(txtview);
        LinearLayout.LayoutParams lEditTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lEditTextParam.setMargins(0, 0, 0, 0);
        EditText editText = new EditText(context);
        editText.setHint(hintText);
        editText.setLayoutParams(lEditTextParam);
        editText.setPadding(dip2px(4), dip2px(9),
                0, dip2px(9));
        // Removing the default EditText background leaves the row's stroke as the only border.
        editText.setBackgroundDrawable(null);
        editText.setSingleLine();
        editText.setTextColor(Color.BLACK);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        editText.setTag(EDITTEXT_TAG);
        // Right-aligns input text when the SDK language is Arabic.
        if (Beldelin.getLang().equals("ar")) {
            editText.setGravity(Gravity.RIGHT);
        }
        editText.clearFocus();
        mParentLyt.addView(editText);

        mParentLyt.setLayoutParams(lytparam);

        // These calls replace the CENTER gravity and the 10dp side padding set earlier, because
        // the last call wins.
        mParentLyt.setGravity(Gravity.CENTER_VERTICAL);
        mParentLyt.setPadding(dip2px(4), dip2px(1), 0, 0);

        // Looks the input and label up again by tag; findViewWithTag searches this row's subtree
        // and returns the views just added.
        EditText edit = mParentLyt.findViewWithTag(EDITTEXT_TAG);
        final TextView textView = mParentLyt.findViewWithTag(TEXTVIEW_TAG);
        // Outside the "cn" location the label text is replaced, and clicking it opens
        // showPhoneCodeDialog through CountryCodeClickListener.
        if (showFlag && !Beldelin.getLocation().equals("cn")) {
            textView.setText("\uD83C\uDDF2\uD83C\uDDFE+60");
            textView.setOnClickListener(new CountryCodeClickListener(this, textView));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(30),
                dip2px(30));
        LinearLayout clearLayout = new LinearLayout(context);
        clearLayout.setLayoutParams(layoutParams);
        clearLayout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(android.R.drawable.ic_delete);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(
                dip2px(25), dip2px(25)));
        image.setColorFilter(Color.parseColor("#6D6D6F"));
        clearLayout.addView(image);

        // The watcher is given the clear button so it can react to text changes, and the clear
        // button's click listener is given the input it works on.
        edit.addTextChangedListener(new InputChangeWatcher(this, clearLayout));
        clearLayout.setOnClickListener(new ClearInputClickListener(this, edit));

        // The input starts empty, so the clear button starts GONE and takes no space until text
        // appears.
        if (TextUtils.isEmpty(edit.getText().toString())) {
            clearLayout.setVisibility(View.GONE);
        }
        clearLayout.setTag(CHA_TAG);
        mParentLyt.addView(clearLayout);
        return mParentLyt;
    }

    /**
     * Same row without the country-code label behaviour.
     */
    public LinearLayout createInputLayout(String title, String hintText) {
        return createInputLayout(title, hintText, false);
    }

    /**
     * Creates a fresh view, stores it in countDownView, and starts a CountDownTask with the count
     * and listener before the view is attached to any layout.
     */
    public TextView crateCountDownTV(int count, CountFinishedListener listener) {
        countDownView = new TextView(context);
        CountDownTask timer = new CountDownTask(this, count, listener);
        timer.start();
        return countDownView;
    }

    /**
     * Builds the captcha row: a bordered input whose hint comes from BeldelinLang, finishing with
     * IME action DONE, and beside it an 80dp-wide image tagged IMAGEVIEW_TAG that is left without
     * content here.
     */
    public LinearLayout createCodeLayout() {
        LinearLayout.LayoutParams mParentLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mParentLayoutParam.setMargins(dip2px(2), 0, dip2px(2), dip2px(8));
        LinearLayout mParentLayout = new LinearLayout(context);
        mParentLayout.setLayoutParams(mParentLayoutParam);
        mParentLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams mEditTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        EditText mEditText = new EditText(context);
        mEditText.setTag(EDITTEXT_TAG);
        mEditText.setHint(lang.userCode());
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
        mEditText.setPadding(dip2px(8), dip2px(9),
                0, dip2px(9));
        mEditText.setLayoutParams(mEditTextParam);
        mEditText.setSingleLine();
        mEditText.setTextColor(Color.BLACK);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // TYPE_CLASS_TEXT gives the plain text keyboard.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setBackgroundDrawable(createRoundedBackground(0, 1,
                Color.GRAY, 0));
        mParentLayout.addView(mEditText);
        ImageView codeImage = new ImageView(context);
        codeImage.setBackgroundColor(Color.GRAY);
        codeImage.setTag(IMAGEVIEW_TAG);
        LinearLayout.LayoutParams codeImageParams = new LinearLayout.LayoutParams(dip2px(80),
                LinearLayout.LayoutParams.MATCH_PARENT);
        codeImageParams.setMargins(dip2px(12), 0, 0, 0);
        codeImage.setLayoutParams(codeImageParams);
        // With a gray background, 1-pixel padding and cropping to padding, the image is drawn
        // inside a 1-pixel gray frame.
        codeImage.setCropToPadding(true);
        codeImage.setPadding(1, 1, 1, 1);
        mParentLayout.addView(codeImage);
        return mParentLayout;
    }

    /**
     * Centered title text, 35dp tall, in the same color and size as the input labels.
     */
    public LinearLayout createTitleLayout(String title) {
        LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(titleLayoutParam);
        titleLayout.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText(title);
        text.setHeight(dip2px(35));
        text.setTextColor(Color.parseColor("#537fa8"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        titleLayout.addView(text);
        return titleLayout;
    }

    /**
     * One full-width button tagged BUTTON_TAG, with 2dp corners, no stroke (width 0) and a solid
     * fill.
     */
    public LinearLayout createSingleBtnLayout(String btnText) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout singleBtnLayout = new LinearLayout(context);
        singleBtnLayout.setLayoutParams(layoutParam);
        singleBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
        singleBtnLayout.setPadding(dip2px(1), 0, dip2px(1), 0);

        TextView btn = createButton(btnText, Color.WHITE);
        btn.setLayoutParams(layoutParam);
        btn.setTag(BUTTON_TAG);
        btn.setBackgroundDrawable(createRoundedBackground(dip2px(2), 0, 0,
                Color.parseColor("#5d86b2")));
        singleBtnLayout.addView(btn);
        return singleBtnLayout;
    }

    /**
     * Plain TextView styled as a button; the caller sets the background, tag and layout params.
     */
    public TextView createButton(String btnText, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        button.setPadding(0, dip2px(8), 0, dip2px(8));
        button.setText(btnText);
        return button;
    }

    /**
     * Left button is 130dp wide with an outline and colored text, tagged BUTTON1_TAG; right button
     * has weight 1 and a 10dp left margin so it fills the remaining width with a solid fill,
     * tagged BUTTON2_TAG.
     */
    public LinearLayout createDoubleBtnsLayout(String btn1Text, String btn2Text) {
        LinearLayout doubleBtnLayout = new LinearLayout(context);
        doubleBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
        doubleBtnLayout.setPadding(dip2px(1), 0, dip2px(1), 0);

        // No layout params are set on this button, so addView gives it default ones and its width
        // comes from setWidth in createFixedWidthButton.
        TextView btn1 = createFixedWidthButton();
        btn1.setTextColor(Color.parseColor("#5d86b2"));
        btn1.setBackgroundDrawable(createRoundedBackground(dip2px(2), dip2px(2),
                Color.parseColor("#92acc9"), 0));
        btn1.setTag(BUTTON1_TAG);
        btn1.setText(btn1Text);
        doubleBtnLayout.addView(btn1);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParam.setMargins(dip2px(10), 0, 0, 0);
        TextView btn2 = createFixedWidthButton();
        btn2.setLayoutParams(layoutParam);
        btn2.setTextColor(Color.WHITE);
        btn2.setBackgroundDrawable(createRoundedBackground(dip2px(2), 0, 0,
                Color.parseColor("#ffbb34")));
        btn2.setTag(BUTTON2_TAG);
        btn2.setText(btn2Text);
        doubleBtnLayout.addView(btn2);
        return doubleBtnLayout;
    }

    /**
     * Builds the phone-code row: a label, a numeric input of at most 8 characters, and a 90dp
     * verify button tagged BUTTON_TAG. The row itself has weight 1, so it shares space when placed
     * in a LinearLayout.
     */
    public LinearLayout createMobileCodeLayout(String title,
                                               String hintText, String btnTitle) {
        LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lytparam.setMargins(dip2px(0), dip2px(5), dip2px(0), 0);

        LinearLayout mParentLyt = new LinearLayout(context);
        mParentLyt.setOrientation(LinearLayout.HORIZONTAL);
        mParentLyt.setBackgroundDrawable(createRoundedBackground(0, 1,
                Color.GRAY, 0));
        mParentLyt.setGravity(Gravity.CENTER);

        mParentLyt.setLayoutParams(lytparam);

        mParentLyt.setPadding(dip2px(10), 0, dip2px(5), 0);

        TextView txtview = new TextView(context);
        txtview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        txtview.setGravity(Gravity.CENTER);
        txtview.setTextColor(Color.parseColor("#537fa8"));
        txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        txtview.setTag(TEXTVIEW_TAG);
        txtview.setText(title);
        mParentLyt.addView(txtview);
        LinearLayout.LayoutParams lEditTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lEditTextParam.setMargins(0, 0, 0, 0);
        EditText editText = new EditText(context);
        editText.setHint(hintText);
        editText.setTag(EDITTEXT_TAG);
        editText.setLayoutParams(lEditTextParam);
        editText.setPadding(dip2px(4), dip2px(9), 0, dip2px(9));
        editText.setBackgroundDrawable(null);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any earlier filters; LengthFilter(8) drops typed or pasted
        // characters past the eighth.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        editText.setSingleLine();
        editText.setTextColor(Color.BLACK);
        editText.clearFocus();
        mParentLyt.addView(editText);

        TextView verifyBtn = new TextView(context);
        verifyBtn.setTag(BUTTON_TAG);
        mParentLyt.addView(verifyBtn);
        verifyBtn.setTextColor(Color.parseColor("#5d86b2"));
        verifyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
        // 1dp corners, a 1dp light-gray stroke and a translucent fill; the leading 30 in the ARGB
        // string is the alpha byte.
        verifyBtn.setBackgroundDrawable(createRoundedBackground(dip2px(1),
                dip2px(1), Color.LTGRAY, Color.parseColor("#30D8D8D8")));
        verifyBtn.setPadding(dip2px(2), dip2px(5), dip2px(2), dip2px(5));
        verifyBtn.setGravity(Gravity.CENTER);
        verifyBtn.setWidth(dip2px(90));
        verifyBtn.setText(btnTitle);
        return mParentLyt;
    }


    /**
     * Builds the agreement line: a checkbox, the text from BeldelinLang, and a 10-step countdown
     * view. Both the check listener and the countdown finish listener report to the same
     * StateChangeLintener.
     */
    public LinearLayout createReadLayout(StateChangeLintener listener) {
        LinearLayout readLayout = new LinearLayout(context);
        CheckBox readCheckBox = new CheckBox(context);
        // The listener is attached before setChecked(true), so moving from the default unchecked
        // state fires it once right away.
        readCheckBox.setOnCheckedChangeListener(new ReadCheckListener(this, listener));
        readCheckBox.setChecked(true);
        readCheckBox.setScaleX(0.8f);
        readCheckBox.setScaleY(0.8f);
        readLayout.addView(readCheckBox);
        readLayout.addView(ViewUtil.getTextView(context, lang.readed(), "#000000", 15));
        // Goes through crateCountDownTV, which replaces countDownView with this view and starts
        // its countdown at once.
        readLayout.addView(crateCountDownTV(10, new ReadCountFinishListener(this, listener)));
        return readLayout;
    }

    /**
     * Builds a notice block: a 1dp light-gray separator with topMargin dp above and 15dp below,
     * then centered red notice text.
     */
    public LinearLayout createNoticeView(String notice, int topMargin) {
        LinearLayout noticeContainer = new LinearLayout(context);
        noticeContainer.setOrientation(LinearLayout.VERTICAL);
        noticeContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // seperator
        View seperator = new View(context);
        LinearLayout.LayoutParams seperatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        seperatorParams.setMargins(0, dip2px(topMargin), 0, dip2px(15));
        // Overrides the WRAP_CONTENT height given in the constructor, so the separator is a 1dp
        // line.
        seperatorParams.height = dip2px(1);
        seperator.setLayoutParams(seperatorParams);
        seperator.setBackgroundColor(Color.LTGRAY);
        noticeContainer.addView(seperator);

        // notice text
        TextView noticeText = new TextView(context);
        noticeText.setTextColor(Color.parseColor("#DC6D6D"));
        noticeText.setText(notice);
        noticeText.setGravity(Gravity.CENTER);
        noticeContainer.addView(noticeText);
        return noticeContainer;
    }

    /**
     * Shared base for the two paired buttons: 130dp wide with the standard text size and padding;
     * callers set colors, background and text.
     */
    private TextView createFixedWidthButton() {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        button.setPadding(0, dip2px(8), 0, dip2px(8));
        button.setGravity(Gravity.CENTER);
        button.setWidth(dip2px(130));
        return button;
    }

    /**
     * Radius and stroke width are used as raw pixels; callers pass dip2px for scaled values. Zero
     * or negative values skip the corner or the stroke, and the fill color is always set, so a
     * fill of 0 gives a transparent body.
     */
    private static GradientDrawable createRoundedBackground(int cornerRadias,
                                                            int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(fillColor);
        if (cornerRadias > 0) {
            mGradientDrawable.setCornerRadius(cornerRadias);
        }
        if (strokeWidth > 0) {
            mGradientDrawable.setStroke(strokeWidth, strokeColor);
        }
        return mGradientDrawable;
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before truncating, which rounds
     * non-negative results to the nearest pixel. For example, 20dp at density 2.75 gives 55.5,
     * which becomes 56.
     */
    public int dip2px(int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Shows the phone codes of the current location in a dialog; the picked one goes to the listener.
    void showPhoneCodeDialog(LocationSelectListener listener) {
        // Does nothing when the location is "cn"; otherwise it lists the codes BeldelinPhoneCodes
        // returns for that location.
        if (!Beldelin.getLocation().equals("cn")) {
            String[] phonecodes = BeldelinPhoneCodes.getInstance().getPhonecodes(Beldelin.getLocation());
            ListView codeList = new ListView(context);
            // The list is 268dp by 388dp inside a window sized 288dp by 388dp.
            codeList.setLayoutParams(new LinearLayout.LayoutParams(dip2px(268), dip2px(388)));
            codeList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, phonecodes));
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.getWindow().getAttributes().height = dip2px(388);
            dialog.getWindow().getAttributes().width = dip2px(288);
            // The item click listener receives the caller's listener, the same array that backs
            // the adapter, and the dialog.
            codeList.setOnItemClickListener(new PhoneCodeItemClickListener(this, listener, phonecodes, dialog));
            dialog.setContentView(codeList);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Callback given to crateCountDownTV for the end of a countdown.
     */
    public interface CountFinishedListener {
        public void onCountFinish();
    }

    /**
     * Callback for createReadLayout; both its checkbox listener and its countdown finish listener
     * are built with it.
     */
    public interface StateChangeLintener {
        public void onStateChanged(boolean finished);
    }

    /**
     * Callback for showPhoneCodeDialog; it receives the chosen code as a string.
     */
    public interface LocationSelectListener {
        public void onSelect(String cc);
    }

}
