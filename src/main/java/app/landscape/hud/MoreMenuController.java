/*
 * Configures the header's more button and handles its two behaviours: a promotion badge and
 * opening the menu. init takes the button from HeaderController's ActionButtons, so
 * createActionButtons must have stored the bar first. The first time the button is added to a
 * stage, a one-shot listener decides whether to show the badge. Each action hides the badge and
 * posts the menu opening to the main thread. dispose sets a flag that turns any still-queued
 * opening into a no-op, then releases the button.
 */
package app.landscape.hud;

import app.navigation.GuideHost;

import core.AppServices;
import core.Log;

import components.AppComponents;

import location.LocationInfo;

import kotlin.Unit;

import platform.BuildFlags;

import rs.lib.gl.ui.ButtonSkin;
import rs.lib.gl.ui.UiButton;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TextureAtlas;

import sale.SaleState;

import settings.AppSettings;
import settings.RemoteSettings;

import yo.lib.mp.gl.core.GlCore;

public class MoreMenuController {
   private UiButton button;
   private HeaderController headerController;
   private boolean isDisposed;
   private EventListener addedToStageListener = new EventListener<Event>() {
      public void onEvent(Event event) {
         // The listener removes itself first, so the badge check runs only on the button's first
         // stage entry.
         MoreMenuController.this.button.getOnAddedToStage().remove(MoreMenuController.this.addedToStageListener);
         LocationInfo location = AppComponents.getInstance().getLocation();
         boolean promotionShown;
         if (location.hasId()) {
            promotionShown = RemoteSettings.isPromotionShown(location.getId());
         } else {
            promotionShown = false;
         }

         boolean showBadge;
         // The badge is shown only when a sale is active, promotion is both enabled and allowed,
         // and the current location has an id whose promotion is not yet marked as shown.
         if (SaleState.instance.getState().isActive() && AppSettings.isPromotionEnabled() && AppSettings.isPromotionAllowed() && location.hasId() && !promotionShown) {
            showBadge = true;
         } else {
            showBadge = false;
         }

         if (showBadge) {
            MoreMenuController.this.button.getDefaultSkin().showBadge();
         }

      }
   };
   private EventListener actionListener = new EventListener<Event>() {
      private Unit openMenu() {
         if (MoreMenuController.this.isDisposed) {
            return null;
         } else {
            // The fragment is cast to GuideHost; if it is null, the exception reports whether the
            // stage controller is disposing.
            GuideHost fragment = (GuideHost)MoreMenuController.this.headerController.getStageController().getFragment();
            if (fragment != null) {
               fragment.getMenuController().open();
               LocationInfo location = AppComponents.getInstance().getLocation();
               String locationId = location.getId();
               boolean markShown;
               // Opening the menu during an active sale marks the promotion as shown for this
               // location, so the badge check on a later first stage entry no longer shows it.
               if (SaleState.isSaleActive() && location.hasId() && !RemoteSettings.isPromotionShown(locationId)) {
                  markShown = true;
               } else {
                  markShown = false;
               }

               if (markShown) {
                  RemoteSettings.setPromotionShown(locationId);
               }

               return null;
            } else {
               throw new IllegalStateException("fragment is null, app.isDisposing()=" + MoreMenuController.this.headerController.getStageController().isDisposing());
            }
         }
      }

      public void onEvent(Event event) {
         ButtonSkin skin = MoreMenuController.this.button.getDefaultSkin();
         if (skin.isBadgeVisible()) {
            skin.hideBadge();
         }

         // Posting defers the opening to a later point, which is why openMenu checks isDisposed
         // again first.
         AppServices.getInstance().getMainThread().post(() -> {
            return this.openMenu();
         });
      }
   };

   public MoreMenuController(HeaderController headerController) {
      this.headerController = headerController;
   }

   public void init() {
      float scale = this.headerController.getStageController().getSurface().renderer.getStage().getUiManager().dpScale;
      TextureAtlas uiAtlas = GlCore.getThreadInstance().uiAtlas;
      this.button = this.headerController.getActionButtons().moreButton;
      // In stage mode 2 the button is hidden but is still fully configured below.
      if (this.headerController.getStageController().getMode() == 2) {
         this.button.setVisible(false);
      }

      this.button.setStartPadding((float)this.headerController.iconPadding * scale);
      this.button.setEndPadding((float)this.headerController.iconPadding * scale);
      // The width comes from ActionButtons.buttonSize, so this button matches the bar's dp-based
      // size.
      this.button.setWidth((float)this.headerController.getActionButtons().buttonSize);
      this.button.setIcon(new Sprite(uiAtlas.getTexture("ic_more_vert_white_24dp")));
      this.button.setStyleKey("alpha");
      this.button.onAction.add(this.actionListener);
      this.button.getOnAddedToStage().add(this.addedToStageListener);
   }

   public void dispose() {
      this.isDisposed = true;
      // The badge is only touched while the button is on a stage; a failure to hide it throws in
      // debug builds and is only logged in other builds.
      if (this.button.getStage() != null) {
         ButtonSkin skin = this.button.getDefaultSkin();
         if (skin.isBadgeVisible()) {
            try {
               skin.hideBadge();
            } catch (Exception e) {
               String message = "Unexpected crash, cause...\n" + Log.stackTraceOf(e);
               if (BuildFlags.isDebug) {
                  throw new RuntimeException(message);
               }

               Log.warn(message);
            }
         }
      }

      // The button reference is cleared here; isDisposed, set above, is the flag the posted
      // opening checks.
      this.button = null;
   }
}
