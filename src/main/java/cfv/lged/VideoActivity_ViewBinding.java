/*
 * Binds the video activity's view fields to views found by ID under a root view, and routes clicks
 * on the two radio buttons to the activity's onViewClicked. The constructor fills the fields and
 * attaches debouncing click listeners. unbind() later nulls those fields and detaches the
 * listeners, and calling it a second time throws.
 */
package cfv.lged;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  private View yesRBView;
  private View noRBView;

  @UiThread
  public VideoActivity_ViewBinding(VideoActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    View view;
    target.txtCaptionTitleVideo = Utils.findRequiredViewAsType(source, R.id.txt_caption_title_video, "field 'txtCaptionTitleVideo'", TextView.class);
    // One lookup serves as both field and click source, and the description string names both for
    // the error message if the view is missing.
    view = Utils.findRequiredView(source, R.id.yesRB, "field 'yesRB' and method 'onViewClicked'");
    target.yesRB = Utils.castView(view, R.id.yesRB, "field 'yesRB'", RadioButton.class);
    // Kept separately because unbind() nulls the activity's own field, while the listener still
    // has to be removed.
    yesRBView = view;
    // Each listener captures the final target, so clicks reach the activity passed in even after
    // this.target is cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.noRB, "field 'noRB' and method 'onViewClicked'");
    target.noRB = Utils.castView(view, R.id.noRB, "field 'noRB'", RadioButton.class);
    noRBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.commentsET = Utils.findRequiredViewAsType(source, R.id.commentsET, "field 'commentsET'", EditText.class);
    target.commentLL = Utils.findRequiredViewAsType(source, R.id.commentLL, "field 'commentLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivity target = this.target;
    // A null target marks a binding already cleared, so a repeated unbind() fails here instead of
    // touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCaptionTitleVideo = null;
    target.yesRB = null;
    target.noRB = null;
    target.radioGroup = null;
    target.commentsET = null;
    target.commentLL = null;

    // Removing the listeners stops these views from keeping the anonymous listeners, and through
    // them the activity, reachable.
    yesRBView.setOnClickListener(null);
    yesRBView = null;
    noRBView.setOnClickListener(null);
    noRBView = null;
  }
}
