/*
 * Declares the data-bound address bubble: five typed view references plus a bindable
 * VehicleLiveStatusHelper, whose values are pushed into those views. Subclasses supply
 * setViewModel and the binding logic; BubbleLiveEtaWindowBinding is one of them.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.VehicleLiveStatusHelper;

public abstract class AddressBubbleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final CustomTextView title;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Protected so the concrete subclass can store the helper in setViewModel and read it back while
   * pushing values into the views.
   */
  @Bindable
  protected VehicleLiveStatusHelper viewModel;

  /**
   * Parameter order differs from field declaration order: rootLayout comes first here, so
   * subclasses must pass their views in this order.
   */
  protected AddressBubbleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView icon, ConstraintLayout content, CustomTextView title,
      CustomTextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.icon = icon;
    this.content = content;
    this.title = title;
    this.subtitle = subtitle;
  }

  public abstract void setViewModel(@Nullable VehicleLiveStatusHelper viewModel);
}
