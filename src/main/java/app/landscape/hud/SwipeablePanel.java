/*
 * Wraps a vertical SwipeController around a panel so the user can drag it between two states,
 * reporting progress to the host as it moves. Start, change and finish events from the controller
 * drive the panel's y position, the host callbacks, and the onSwipeStart and onSwipeFinish
 * signals. When a swipe finishes, the open state is saved through HudSettings on the main thread.
 * The controller receives input only after setAttached(true), and doDispose unsubscribes the
 * listeners and detaches it.
 */
package app.landscape.hud;

import androidx.fragment.app.Fragment;

import app.guide.GuideController;
import app.guide.HudSwipeTutorialController;
import app.guide.StageTipGuide;
import app.navigation.GuideHost;

import core.AppServices;

import components.AppComponents;

import kotlin.Unit;

import rs.lib.gl.ui.SwipeController;
import rs.lib.gl.ui.SwipeEvent;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import settings.AppSettings;
import settings.HudSettings;

import events.Signal;

public class SwipeablePanel extends UiControl {
   private EventListener swipeStartListener = new EventListener<Event>() {
      public void onEvent(Event event) {
         SwipeEvent swipeEvent = (SwipeEvent)event;
         SwipeablePanel.this.swiping = true;
         // Progress is read from the current y, and a tap reports the opposite of the current
         // state as the target state.
         float progress = SwipeablePanel.this.computeProgress(SwipeablePanel.this.getY());
         boolean open = SwipeablePanel.this.isOpen();
         boolean targetOpen = open;
         if (swipeEvent.isTap) {
            targetOpen = !SwipeablePanel.this.isOpen();
         }

         SwipeablePanel.this.host.onPanelSwipeStart(progress, targetOpen);
         SwipeablePanel.this.onSwipeStart.dispatch(null);
      }
   };
   private EventListener swipeChangeListener = new EventListener<Event>() {
      public void onEvent(Event event) {
         float offset = SwipeablePanel.this.swipeController.getOffset();
         // Each drag step moves the panel to the controller's offset, which also recomputes
         // progress and notifies the host.
         SwipeablePanel.this.setPanelY(offset);
      }
   };
   private EventListener swipeFinishListener = new EventListener<Event>() {
      private Unit saveHudState(boolean open) {
         if (SwipeablePanel.this.isDisposed()) {
            return null;
         } else {
            // Settings and their side effects run only when the stored state differs, so a swipe
            // that ends where it started records nothing.
            if (HudSettings.isHudOpen() != open) {
               HudSettings.setHudOpen(open);
               if (open) {
                  AppSettings.onHudOpened();
                  AppComponents.getInstance().analytics.logEvent("fb_mobile_tutorial_completion");
               } else {
                  AppSettings.onHudClosed();
                  Fragment fragment = SwipeablePanel.this.host.getStageController().getFragment();
                  // On closing, if the swipe guide has not been shown yet, the fragment is a
                  // GuideHost, and the current guide is not already a StageTipGuide, an instant
                  // StageTipGuide is started.
                  if (!AppSettings.isSwipeGuideShown() && fragment instanceof GuideHost) {
                     GuideController guideController = ((GuideHost)fragment).getGuideController();
                     if (!(guideController.getCurrent() instanceof StageTipGuide)) {
                        StageTipGuide guide = new StageTipGuide(guideController);
                        guide.setLevel(HudSwipeTutorialController.MODE_ALTERNATE);
                        guide.instant = true;
                        guideController.startGuide(guide);
                     }
                  }
               }
            }

            return null;
         }
      }

      public void onEvent(Event event) {
         SwipeablePanel.this.host.onPanelSwipeFinish();
         boolean isOpen;
         // State 0 is the open state, the same test that isOpen uses.
         if (SwipeablePanel.this.swipeController.getState() == 0) {
            isOpen = true;
         } else {
            isOpen = false;
         }

         boolean open = isOpen;
         // Saving runs through the main thread, which is why saveHudState checks isDisposed first.
         AppServices.getInstance().getMainThread().execute(() -> {
            return this.saveHudState(open);
         });
         SwipeablePanel.this.swiping = false;
         SwipeablePanel.this.onSwipeFinish.dispatch(null);
      }
   };
   public Signal onSwipeStart = new Signal<>();
   public Signal onSwipeFinish = new Signal<>();
   /**
    * These are the same Signal objects as onSwipeStart and onSwipeFinish, so subscribing under
    * either name receives the same events.
    */
   public Signal shownEvent = onSwipeStart;
   public Signal hiddenEvent = onSwipeFinish;
   protected SwipeController swipeController;
   private boolean attached = false;
   private boolean swiping = false;
   private float progress = 0.0F;
   private boolean animating = false;
   private final LandscapeViewHost host;

   public SwipeablePanel(LandscapeViewHost host) {
      this.host = host;
      this.setInteractive(true);
      SwipeController controller = new SwipeController();
      this.swipeController = controller;
      controller.setAxis(1);
      this.swipeController.onStart.subscribe(this.swipeStartListener);
      this.swipeController.onChange.subscribe(this.swipeChangeListener);
      this.swipeController.onFinish.subscribe(this.swipeFinishListener);
      this.swipeController.setDirection(1);
      // The controller has two states, a 400-pixel swipe distance and no bounce; state 0 counts as
      // open, as isOpen shows.
      this.swipeController.setStateCount(2);
      this.swipeController.setSwipeDistance(400.0F);
      this.swipeController.setStartOffset(0.0F);
      this.swipeController.setEndOffset(0.0F);
      this.swipeController.bounceEnabled = false;
   }

   // 1 when the panel is fully shown, 0 when it is moved up by the whole swipe distance
   private float computeProgress(float y) {
      // With distance 400, y = -100 gives 1 - 0.25 = 0.75; any y above 0 clamps to 1 and any y
      // below -400 clamps to 0.
      return 1.0F - Math.min(1.0F, Math.max(0.0F, -y / this.swipeController.getSwipeDistance()));
   }

   private float getSwipeDistance() {
      return this.swipeController.getSwipeDistance();
   }

   private void onVisibilityAnimationFinish(boolean visible, Event event) {
      this.animating = false;
      this.setVisible(visible);
   }

   private void setPanelY(float y) {
      // The position is floored to whole pixels, while progress is computed from the unrounded
      // value.
      super.setY((float)Math.floor(y));
      this.progress = this.computeProgress(y);
      this.host.onPanelProgress(this.progress);
   }

   public boolean isOpen() {
      return this.swipeController.getState() == 0;
   }

   public boolean isExpanded() { return this.isOpen(); }

   public boolean hitTest(float x, float y) {
      boolean hit;
      // Points at or below y equal to the swipe distance are rejected even when they fall inside
      // the panel's bounds.
      if (super.hitTest(x, y) && y < this.getSwipeDistance()) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   public SwipeController getSwipeController() {
      return this.swipeController;
   }

   public void setSwipeDistance(float distance) {
      if (this.swipeController.getSwipeDistance() != distance) {
         // update() is called only when the distance actually changes.
         this.swipeController.setSwipeDistance(distance);
         this.swipeController.update();
      }
   }

   public boolean isSwiping() {
      return this.swiping;
   }

   public boolean isDragging() { return this.isSwiping(); }

   public void open() {
      this.swipeController.animateToState(0);
   }

   public void setVisibleAnimated(boolean visible) {
      float scale = this.getStage().getUiManager().dpScale;
      // A call made while an animation is running is ignored, even one in the opposite direction;
      // the one-shot finish listener later clears animating and applies the final visibility.
      if (!this.animating) {
         this.animating = true;
         this.swipeController.onFinish.subscribeOnce(event -> this.onVisibilityAnimationFinish(visible, event));
         if (visible) {
            this.setVisible(true);
            // Showing animates back to the controller's current state; hiding animates to an
            // offset of -340 dp (-680 pixels at scale 2), and the panel becomes invisible only
            // when that animation finishes.
            this.swipeController.animateToState(this.swipeController.getState());
         } else {
            this.swipeController.animateToOffset(-340.0F * scale);
         }
      }

   }

   protected void doDispose() {
      this.swipeController.onStart.unsubscribe(this.swipeStartListener);
      this.swipeController.onChange.unsubscribe(this.swipeChangeListener);
      this.swipeController.onFinish.unsubscribe(this.swipeFinishListener);
      // Detaching before super.doDispose stops any further input from reaching the controller.
      this.setAttached(false);
      super.doDispose();
   }

   public void setAttached(boolean value) {
      if (this.attached != value) {
         this.attached = value;
         if (value) {
            this.swipeController.attach(this);
         } else {
            this.swipeController.detach();
         }

      }
   }
}
