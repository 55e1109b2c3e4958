/*
 * Wires PictureActivity's @BindView fields and its yes/no click handler to the views of its
 * window. The constructor looks up each view by id and assigns it to the activity, and gives both
 * radio buttons debounced click listeners that forward to onViewClicked. unbind later clears those
 * fields and listeners. setContentView must have run first, as PictureActivity does before
 * ButterKnife.bind.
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

public class PictureActivity_ViewBinding implements Unbinder {
  private PictureActivity target;

  private View yesRBView;
  private View noRBView;

  @UiThread
  public PictureActivity_ViewBinding(PictureActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PictureActivity_ViewBinding(final PictureActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of another type, throws; the quoted description names the field in
    // that error.
    target.commentsET = Utils.findRequiredViewAsType(source, R.id.commentsET, "field 'commentsET'", EditText.class);
    target.commentLL = Utils.findRequiredViewAsType(source, R.id.commentLL, "field 'commentLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.yesRB, "field 'yesRB' and method 'onViewClicked'");
    target.yesRB = Utils.castView(view, R.id.yesRB, "field 'yesRB'", RadioButton.class);
    yesRBView = view;
    // The debouncing listener ignores further clicks until the main thread has run its next posted
    // task, then calls onViewClicked.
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
    target.txtCaptionTitle = Utils.findRequiredViewAsType(source, R.id.txt_caption_title, "field 'txtCaptionTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureActivity target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentsET = null;
    target.commentLL = null;
    target.yesRB = null;
    target.noRB = null;
    target.radioGroup = null;
    target.txtCaptionTitle = null;

    yesRBView.setOnClickListener(null);
    yesRBView = null;
    noRBView.setOnClickListener(null);
    noRBView = null;
  }
}
