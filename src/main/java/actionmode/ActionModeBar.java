/*
 * Runs an appcompat action mode whose title, subtitle, custom view and menu live in the given
 * ActionBarContextView, while the caller's ActionMode.Callback gets the lifecycle and item events.
 * The constructor builds the MenuBuilder and registers this object as its callback. Item clicks
 * then come back through onMenuItemSelected and go on to onActionItemClicked. invalidate and
 * menu-mode changes re-run onPrepareActionMode.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

// Action mode whose title, subtitle and menu are shown in an ActionBarContextView
public class ActionModeBar extends ActionMode
      implements MenuBuilder.Callback {

   public Context context;

   public ActionBarContextView actionBarView;

   /**
    * Held weakly so the mode does not keep a replaced or detached custom view alive; getCustomView
    * returns null once the view is collected.
    */
   public WeakReference<View> viewRef;

   public ActionMode.Callback callback;

   public MenuBuilder menu;

   public boolean finished;

   public ActionModeBar(Context context, ActionBarContextView contextView,
                                  ActionMode.Callback callback, boolean isFloating ) {
      this.context = context;
      this.actionBarView = contextView;
      this.callback = callback;
      MenuBuilder menu = new MenuBuilder(contextView.getContext());
      // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so items without their own setting go on the bar
      // when there is room.
      menu.setDefaultShowAsAction(1);
      this.menu = menu;
      menu.setCallback(this);
   }

   @Override
   public void finish() {
      // This guard makes repeat calls do nothing, so onDestroyActionMode reaches the callback at
      // most once per instance.
      if (finished) {
         return;
      }
      finished = true;
      callback.onDestroyActionMode(this);
   }

   @Override
   public View getCustomView() {
      return viewRef != null ? viewRef.get() : null;
   }

   @Override
   public Menu getMenu() {
      return menu;
   }

   @Override
   public MenuInflater getMenuInflater() {
      // Each call makes a new inflater, bound to the context view's context like the menu itself.
      return new SupportMenuInflater(actionBarView.getContext());
   }

   @Override
   public CharSequence getSubtitle() {
      return actionBarView.getSubtitle();
   }

   @Override
   public CharSequence getTitle() {
      return actionBarView.getTitle();
   }

   @Override
   public void invalidate() {
      callback.onPrepareActionMode(this, menu);
   }

   @Override
   public boolean isTitleOptional() {
      return  actionBarView.isTitleOptional();
   }

   @Override
   public void setCustomView(View view) {
      actionBarView.setCustomView(view);
      viewRef = view != null ? new WeakReference<>(view) : null;
   }

   @Override
   public void setSubtitle(int resId) {
      // String resources resolve through the mode's own context, not the context view's.
      final String subtitle = context.getString(resId);
      actionBarView.setSubtitle(subtitle);
   }

   @Override
   public void setSubtitle(CharSequence subtitle) {
      actionBarView.setSubtitle(subtitle);
   }

   @Override
   public void setTitle(int resId) {
      final String title = context.getString(resId);
      actionBarView.setTitle(title);
   }

   @Override
   public void setTitle(CharSequence title) {
      actionBarView.setTitle(title);
   }

   @Override
   public void setTitleOptionalHint(boolean titleOptional) {
      super.setTitleOptionalHint(titleOptional);
      actionBarView.setTitleOptional(titleOptional);
   }

   @Override
   public void onMenuModeChange(MenuBuilder menu) {
      // Re-running onPrepareActionMode first lets the callback update the items before the
      // overflow shows them.
      invalidate();
      actionBarView.showOverflowMenu();
   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      return callback.onActionItemClicked(this, item);
   }
}
