/*
 * Wires the edit-profile screen's views to the activity: inject looks up each view by id, stores
 * it in the matching field and attaches click listeners that call the activity's handler methods,
 * while reset clears the stored fields again. inject needs an inflated layout, so it must run
 * after the content view is set, as the activity's onCreate does before calling
 * ButterKnife.inject. Views that only carry a click handler get no field, so reset never touches
 * them.
 */
package io.elteren.shutapp.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.elteren.shutapp.R;

/**
 * The type parameter lets the same binder serve EditProfileActivity and any subclass, since it
 * writes only fields and calls only methods declared on EditProfileActivity.
 */
public class EditProfileActivity$$ViewInjector<T extends EditProfileActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required: a missing id raises an error whose message uses the quoted
   * description naming the field or method, so renaming a field or handler means updating the
   * description too.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // This view gets both a field and a click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.profilePicture, "field 'mProfilePicture' and method 'add'");
    target.mProfilePicture = finder.castView(view, R.id.profilePicture, "field 'mProfilePicture'");
    // The debouncing listener drops a tap that arrives before the previous tap has been handled,
    // so a double tap opens the picker dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.add();
      }
    });
    view = finder.findRequiredView(source, R.id.firstName, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.firstName, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.lastName, "field 'mLastName'");
    // Both the placeholder image and the profile picture call add, so tapping either opens the
    // camera or gallery choice.
    view = finder.findRequiredView(source, R.id.image, "field 'mImage' and method 'add'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.add();
      }
    });
    view = finder.findRequiredView(source, R.id.profilePictureLayout, "field 'mProfilePictureLayout'");
    target.mProfilePictureLayout = finder.castView(view, R.id.profilePictureLayout, "field 'mProfilePictureLayout'");
    // The change-password control is bound as a view and cast to the field's type, TextView.
    view = finder.findRequiredView(source, R.id.btnChangePassword, "field 'mBtnChangePassword' and method 'changePassword'");
    target.mBtnChangePassword = finder.castView(view, R.id.btnChangePassword, "field 'mBtnChangePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = finder.findRequiredView(source, R.id.newPassword, "field 'mNewPassword'");
    target.mNewPassword = finder.castView(view, R.id.newPassword, "field 'mNewPassword'");
    view = finder.findRequiredView(source, R.id.confirmNewPassword, "field 'mConfirmNewPassword'");
    target.mConfirmNewPassword = finder.castView(view, R.id.confirmNewPassword, "field 'mConfirmNewPassword'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'save'");
    target.mBtnSave = finder.castView(view, R.id.btnSave, "field 'mBtnSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_wheel, "field 'mProgressWheel'");
    target.mProgressWheel = finder.castView(view, R.id.progress_wheel, "field 'mProgressWheel'");
    // removePhoto and btnBack carry only listeners, with no field behind them.
    view = finder.findRequiredView(source, R.id.removePhoto, "method 'removePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.removePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.btnBack, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Only fields are nulled here; the listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mProfilePicture = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mImage = null;
    target.mProfilePictureLayout = null;
    target.mBtnChangePassword = null;
    target.mNewPassword = null;
    target.mConfirmNewPassword = null;
    target.mBtnSave = null;
    target.mProgressWheel = null;
  }
}
