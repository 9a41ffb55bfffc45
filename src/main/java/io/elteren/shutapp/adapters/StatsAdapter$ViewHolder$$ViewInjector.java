/*
 * Binds the eleven views of a statistics row into a StatsAdapter.ViewHolder through ButterKnife
 * and clears them again. inject looks up each view by id in the source, fails if the view is
 * missing, and casts it to the field's declared type. reset sets the same eleven fields back to
 * null. The ids and field names here must match the holder's InjectView annotations, or a row
 * fails to bind.
 */
package io.elteren.shutapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.elteren.shutapp.R;

public class StatsAdapter$ViewHolder$$ViewInjector<T extends StatsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view variable is reused for every lookup, since each view is cast and stored
    // before the next find.
    View view;
    // findRequiredView throws with the quoted field description when the id is absent, so a
    // missing view is reported by field name instead of surfacing later as a null.
    view = finder.findRequiredView(source, R.id.day, "field 'mDay'");
    // castView converts the view to the field's type, here TextView. Passing the same id and
    // description means a type mismatch also names this field.
    target.mDay = finder.castView(view, R.id.day, "field 'mDay'");
    view = finder.findRequiredView(source, R.id.month, "field 'mMonth'");
    target.mMonth = finder.castView(view, R.id.month, "field 'mMonth'");
    view = finder.findRequiredView(source, R.id.year, "field 'mYear'");
    target.mYear = finder.castView(view, R.id.year, "field 'mYear'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.check, "field 'mCheck'");
    target.mCheck = finder.castView(view, R.id.check, "field 'mCheck'");
    view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
    target.mDuration = finder.castView(view, R.id.duration, "field 'mDuration'");
    view = finder.findRequiredView(source, R.id.min, "field 'mMin'");
    target.mMin = finder.castView(view, R.id.min, "field 'mMin'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    // The avatar field uses the id image, which ImageAdapter rows also use. The lookup is limited
    // to this row's own view.
    view = finder.findRequiredView(source, R.id.image, "field 'mUserImage'");
    target.mUserImage = finder.castView(view, R.id.image, "field 'mUserImage'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
  }

  /**
   * Dropping all eleven references means the holder no longer points at the old views.
   */
  @Override public void reset(T target) {
    target.mDay = null;
    target.mMonth = null;
    target.mYear = null;
    target.mDate = null;
    target.mCheck = null;
    target.mDuration = null;
    target.mMin = null;
    target.mRecyclerView = null;
    target.mUserImage = null;
    target.mIndicator = null;
    target.mContainer = null;
  }
}
