/*
 * Binds the web page layout, a LinearLayout holding one WebView, to a typed reference so callers
 * reach the WebView through WebPageView. inflate builds the view tree and passes its root to bind,
 * which finds the WebView and throws with the missing id if it is absent.
 */
package edu.ucsd.myucsdhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import edu.ucsd.myucsdhealth.R;

/**
 * web_page.xml with a WebView
 */
public final class WebPageBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final WebView WebPageView;

  private WebPageBinding(LinearLayout rootView, WebView WebPageView) {
    this.rootView = rootView;
    this.WebPageView = WebPageView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WebPageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WebPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached and added afterwards only when attachToParent is true, so parent must be
    // non-null in that case.
    View root = inflater.inflate(R.layout.web_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebPageBinding bind(View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.WebPageView;
      WebView WebPageView = ViewBindings.findChildViewById(rootView, id);
      if (WebPageView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new WebPageBinding((LinearLayout) rootView, WebPageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
