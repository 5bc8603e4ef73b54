/*
 * Dialog fragment base for showing clickable links in a TextView. setLinkedText sets the text with
 * link movement enabled; applyLinkStyle then swaps each URL span for one without an underline and
 * colours the links with the brand colour.
 */
package com.zaldalin.fac;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

import org.jetbrains.annotations.NotNull;

public class LinkDialogFragment extends DialogFragment {
  /**
   * Keeps the URL and click behaviour of URLSpan and only turns off underlining, after the default
   * link paint has been applied.
   */
  private static class URLSpanNoUnderline extends URLSpan {
    URLSpanNoUnderline(String url) {
      super(url);
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
      super.updateDrawState(ds);
      ds.setUnderlineText(false);
    }
  }

  protected void applyLinkStyle(TextView infoText) {
    // Copies the current text so spans can be swapped; the TextView receives the new copy at the
    // end.
    Spannable spans = new SpannableString(infoText.getText());

    URLSpan[] urls = spans.getSpans(0, spans.length(), URLSpan.class);
    for (URLSpan span : urls) {
      int start = spans.getSpanStart(span);
      int end = spans.getSpanEnd(span);
      spans.removeSpan(span);
      // The replacement reuses the original start and end offsets, so each link still covers the
      // same characters.
      spans.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
    }

    infoText.setText(spans);
    if (getContext() != null) {
      infoText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.brand_color));
    }
  }

  /**
   * The text must be set before applyLinkStyle, which reads it back from the view.
   */
  protected void setLinkedText(TextView infoText, Spanned stringText) {
    infoText.setMovementMethod(LinkMovementMethod.getInstance());
    infoText.setText(stringText);
    applyLinkStyle(infoText);
  }

}
