/*
 * Shows a dialog, built entirely in code, that asks the user to accept a user agreement and a
 * personal-information policy. The titles of both documents are clickable and open their web pages
 * through a view intent. onCreate builds a rounded white card sized with dip2px and stacks, from
 * top to bottom, a title, body text, a line with the two links, and a row with reject and agree
 * buttons. Each button reports the choice to the CallBack passed to the constructor and then
 * dismisses the dialog. Because cancelling is disabled, those buttons are the only way the dialog
 * closes.
 */
package com.dralato.release;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

public class AgreementDialog extends Dialog {

    /**
     * Holds the listener that gets exactly one of onAgree or onReject per button tap; it is never
     * null-checked, so a null value throws on the first tap.
     */
    private CallBack callBack;


    public AgreementDialog(@NonNull Context context, CallBack callBack) {
        super(context);
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both flags false, neither the back key nor a tap outside the card closes the
        // dialog, so the user has to pick a button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // requestFeature has to run before setContentView, because Android throws once content has
        // been added, so this order must stay.
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        final FrameLayout rootFrame = new FrameLayout(getContext());
        setContentView(rootFrame);
        // A default ColorDrawable is transparent, so it replaces the window's stock frame and only
        // the rounded card of tips stays visible.
        getWindow().setBackgroundDrawable(new ColorDrawable());

        final LinearLayout tips = new LinearLayout(getContext());
        // The card is 248 dp wide and as tall as its content; at density 2.0 the width is
        // dip2px(248) = 496 px.
        tips.setLayoutParams(new ViewGroup.LayoutParams(dip2px(248), ViewGroup.LayoutParams.WRAP_CONTENT));
        tips.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dip2px(12));
        drawable.setColor(Color.WHITE);
        tips.setBackgroundDrawable(drawable);
        tips.setPadding(dip2px(16), dip2px(20), dip2px(16), dip2px(24));

        final TextView title = new TextView(getContext());
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setTextColor(Color.parseColor("#191B1B"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setText("个人信息保护指引");

        final TextView content = new TextView(getContext());
        content.setTextColor(Color.parseColor("#686B6E"));
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        content.setText("欢迎您使用示例科技的服务！我们将按照《用户协议》向您提供服务，并按照《个人信息保护政策》收集和处理您的个人信息。请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。");

        final TextView agreement = new TextView(getContext());
        agreement.setTextColor(Color.parseColor("#686B6E"));
        agreement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        agreement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        initAgreement(agreement);

        final LinearLayout btns = new LinearLayout(getContext());
        btns.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView ok = new TextView(getContext());
        ok.setLayoutParams(new ViewGroup.LayoutParams(dip2px(104), dip2px(40)));
        GradientDrawable okBac = new GradientDrawable();
        okBac.setCornerRadius(dip2px(4));
        okBac.setColor(Color.parseColor("#00EEAF"));
        ok.setGravity(Gravity.CENTER);
        ok.setBackgroundDrawable(okBac);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ok.setTextColor(Color.WHITE);
        ok.setText("同意");


        final TextView cancle = new TextView(getContext());
        cancle.setLayoutParams(new ViewGroup.LayoutParams(dip2px(104), dip2px(40)));
        GradientDrawable cancleBac = new GradientDrawable();
        cancleBac.setCornerRadius(dip2px(4));
        cancleBac.setColor(Color.parseColor("#F4F4F5"));
        cancle.setBackgroundDrawable(cancleBac);
        cancle.setGravity(Gravity.CENTER);
        cancle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancle.setTextColor(Color.parseColor("#686B6E"));
        cancle.setText("不同意");

        rootFrame.addView(tips);
        // LinearLayout defaults to horizontal, so this must be set before the children are
        // stacked; with CENTER_HORIZONTAL, the title and the button row are centred in the card.
        tips.setOrientation(LinearLayout.VERTICAL);
        tips.addView(title);
        // A zero-width spacer adds 11 dp of vertical space; the spacers at 107 and 109 do the same
        // between the later rows.
        tips.addView(getGapView(0, 11));
        tips.addView(content);
        tips.addView(getGapView(0, 8));
        tips.addView(agreement);
        tips.addView(getGapView(0, 16));
        btns.addView(cancle);
        // btns stays horizontal, so this 8 dp wide spacer separates the two buttons side by side.
        btns.addView(getGapView(8, 0));
        btns.addView(ok);
        tips.addView(btns);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the listener gets the choice while the
                // dialog is still showing.
                callBack.onAgree();
                dismiss();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onReject();
                dismiss();
            }
        });

    }

    /**
     * Returns an empty View that serves only as a fixed spacer; both sizes go through dip2px, so a
     * 0 dp side stays 0 px.
     */
    private View getGapView(int w, int h) {
        final View gapView = new View(getContext());
        gapView.setLayoutParams(new ViewGroup.LayoutParams(dip2px(w), dip2px(h)));
        return gapView;
    }

    /**
     * Builds the link text step by step; after each title is appended, its range is taken as
     * [length − title length, length), which covers only that title: the 16-character prefix puts
     * the first title at 16..22, and the 10-character second title at 22..32.
     */
    private void initAgreement(TextView txt) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append("点击“同意”表示您已理解并接受：");
        sp.append("《用户协议》");

        // Tapping this span fires an ACTION_VIEW intent for the agreement page from the dialog's
        // context.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://protocol.example-studio.example/protocol?recordUuid=358f34a0-f92a-4d22-b9ef-d67d54b598b7");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link paint from super but turns the underline off; the
                // ForegroundColorSpan below sets the visible colour.
                ds.setUnderlineText(false);
            }
        }, sp.length() - ("《用户协议》").length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The range has to be computed before the next append, because sp.length() changes after
        // it.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#00C995")), sp.length() - ("《用户协议》").length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The spans are INCLUSIVE_EXCLUSIVE, so text appended at their end, this title and the
        // final "。", is not pulled into the earlier span's click or colour.
        sp.append("《个人信息保护政策》");
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://protocol.example-studio.example/protocol?recordUuid=9d12d3c5-6a9e-473d-aa3f-d4415e129ea2");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, sp.length() - ("《个人信息保护政策》").length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#00C995")), sp.length() - ("《个人信息保护政策》").length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        sp.append("。");
        // 需要设置下面这二句，否则点击没有反应
        txt.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod sends each tap to the ClickableSpan under it; the transparent
        // highlight keeps a tapped title from showing a coloured press background.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        txt.setText(sp);
    }

    /**
     * Converts dp to px by multiplying by the screen density; adding 0.5 before the int cast
     * rounds to the nearest pixel, so 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
     */
    public int dip2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Each dialog calls exactly one of these methods, just before it dismisses itself.
     */
    interface CallBack {
        void onReject();

        void onAgree();
    }

}
