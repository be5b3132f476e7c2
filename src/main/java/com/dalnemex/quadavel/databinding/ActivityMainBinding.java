/*
 * Wraps the inflated main layout and holds typed references to its root FrameLayout and fourteen
 * named child views: buttons, count labels, a map, a web page and two text views. The inflate
 * overloads load the activity_main layout, optionally attach it to a parent, and pass the root to
 * bind. bind looks up each child by resource ID in a fixed order and builds the binding only when
 * every lookup succeeds. Callers show getRoot and reach individual views through the public final
 * fields, which are set once in the private constructor.
 */
package com.dalnemex.quadavel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnemex.quadavel.R;

import org.maplibre.android.maps.MapView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot; bind casts the given root to FrameLayout,
   * so the layout's root must be one.
   */
  private final FrameLayout rootView;

  public final Button aboutButton;

  public final LinearLayout aboutCard;

  public final Button aboutClose;

  public final FrameLayout aboutScrim;

  public final Button closeTemple;

  public final TextView countAnnounced;

  public final TextView countConstruction;

  public final TextView countOperation;

  public final TextView countRenovated;

  public final TextView countTotal;

  public final MapView mapView;

  public final WebView templePage;

  public final TextView tip;

  public final TextView waiting;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button aboutButton,
      @NonNull LinearLayout aboutCard, @NonNull Button aboutClose, @NonNull FrameLayout aboutScrim,
      @NonNull Button closeTemple, @NonNull TextView countAnnounced,
      @NonNull TextView countConstruction, @NonNull TextView countOperation,
      @NonNull TextView countRenovated, @NonNull TextView countTotal, @NonNull MapView mapView,
      @NonNull WebView templePage, @NonNull TextView tip, @NonNull TextView waiting) {
    this.rootView = rootView;
    this.aboutButton = aboutButton;
    this.aboutCard = aboutCard;
    this.aboutClose = aboutClose;
    this.aboutScrim = aboutScrim;
    this.closeTemple = closeTemple;
    this.countAnnounced = countAnnounced;
    this.countConstruction = countConstruction;
    this.countOperation = countOperation;
    this.countRenovated = countRenovated;
    this.countTotal = countTotal;
    this.mapView = mapView;
    this.templePage = templePage;
    this.tip = tip;
    this.waiting = waiting;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout is inflated without a parent's layout params and is never
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested, so the inflater returns
    // the layout's own root rather than the parent; the explicit addView below does the attaching,
    // and passing parent still lets the inflater build matching layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Requesting attachment while passing a null parent would throw a NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step stores its ID in id before searching, so a break leaves id holding
    // the first missing view's ID; because the checks run in the order shown, only that first
    // missing view is reported.
    missingId: {
      id = R.id.aboutButton;
      Button aboutButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutButton == null) {
        break missingId;
      }

      id = R.id.aboutCard;
      LinearLayout aboutCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutCard == null) {
        break missingId;
      }

      id = R.id.aboutClose;
      Button aboutClose = ViewBindings.findChildViewById(rootView, id);
      if (aboutClose == null) {
        break missingId;
      }

      id = R.id.aboutScrim;
      FrameLayout aboutScrim = ViewBindings.findChildViewById(rootView, id);
      if (aboutScrim == null) {
        break missingId;
      }

      id = R.id.closeTemple;
      Button closeTemple = ViewBindings.findChildViewById(rootView, id);
      if (closeTemple == null) {
        break missingId;
      }

      id = R.id.countAnnounced;
      TextView countAnnounced = ViewBindings.findChildViewById(rootView, id);
      if (countAnnounced == null) {
        break missingId;
      }

      id = R.id.countConstruction;
      TextView countConstruction = ViewBindings.findChildViewById(rootView, id);
      if (countConstruction == null) {
        break missingId;
      }

      id = R.id.countOperation;
      TextView countOperation = ViewBindings.findChildViewById(rootView, id);
      if (countOperation == null) {
        break missingId;
      }

      id = R.id.countRenovated;
      TextView countRenovated = ViewBindings.findChildViewById(rootView, id);
      if (countRenovated == null) {
        break missingId;
      }

      id = R.id.countTotal;
      TextView countTotal = ViewBindings.findChildViewById(rootView, id);
      if (countTotal == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.templePage;
      WebView templePage = ViewBindings.findChildViewById(rootView, id);
      if (templePage == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.waiting;
      TextView waiting = ViewBindings.findChildViewById(rootView, id);
      if (waiting == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view; the cast throws ClassCastException if
      // the supplied root is not a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, aboutButton, aboutCard, aboutClose,
          aboutScrim, closeTemple, countAnnounced, countConstruction, countOperation,
          countRenovated, countTotal, mapView, templePage, tip, waiting);
    }
    // Converts the numeric ID left by the failed lookup into its full resource name, so if only
    // the tip view were absent the exception message would name that tip ID rather than a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
