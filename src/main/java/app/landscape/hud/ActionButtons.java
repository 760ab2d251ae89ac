/*
 * Lays out a horizontal header bar: an optional background stretched to fill it, a row of buttons
 * packed against the trailing edge, and a title that fills the remaining width toward the leading
 * edge. The constructor sizes buttons from the stage's dp scale and creates the two default
 * buttons. setBackground and setTitle attach children and invalidate, and doLayout then positions
 * everything, mirroring horizontally when Translations.isRtl is set. Other controllers read
 * buttonSize and the public button fields to configure the buttons themselves.
 */
package app.landscape.hud;

import base.DeviceInfo;
import core.Log;

import i18n.Translations;

import rs.lib.gl.ui.UiButton;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayUtil;

import stage.StageController;

public class ActionButtons extends UiControl {
   private DisplayObject background;
   private UiControl title;
   public UiButton firstButton;
   public UiButton landscapeButton;
   public UiButton moreButton;
   public UiButton[] buttons;
   public float startOffset = 0.0F;
   private UiButton startButton;
   public int buttonSize;
   public int buttonWidth;

   public ActionButtons(StageController controller) {
      float scale = controller.getSurface().renderer.getStage().getUiManager().dpScale;
      // Button size is 48 dp, or 70 dp on tablets, truncated to int; at dpScale 2 that is 96 or
      // 140 pixels.
      this.buttonSize = (int)(48.0F * scale);
      if (DeviceInfo.isTablet) {
         this.buttonSize = (int)(scale * 70.0F);
      }
      this.buttonWidth = this.buttonSize;

      // landscapeButton and firstButton are the same object, so configuring either one changes the
      // first entry of buttons.
      this.landscapeButton = this.firstButton = new UiButton();
      this.firstButton.name = "yo-transparent-button";
      this.addChild(this.firstButton);
      this.moreButton = new UiButton();
      this.moreButton.name = "yo-transparent-button";
      this.addChild(this.moreButton);
      // doLayout walks this array from its last element, so moreButton ends up nearest the
      // trailing edge with firstButton beside it.
      this.buttons = new UiButton[]{this.firstButton, this.moreButton};
   }

   public void setBackground(DisplayObject newBackground) {
      DisplayObject oldBackground = this.background;
      // Only one background is kept, so the previous one is detached before the new one takes its
      // place.
      if (oldBackground != null) {
         this.removeChild(oldBackground);
      }

      this.background = newBackground;
      // Index 0 keeps the background behind the buttons and the title, whenever those were added.
      this.addChildAt(newBackground, 0);
      this.invalidate();
   }

   public void setTitle(UiControl newTitle) {
      // The title can be set only once; later calls are ignored with a warning and never replace
      // it.
      if (this.title != null) {
         Log.warn("title is already added");
      } else {
         this.title = newTitle;
         this.addChild(newTitle);
         this.invalidate();
      }
   }

   protected void doInit() {
   }

   protected void doLayout() {
      // Layout needs the stage's dp scale, so nothing is positioned until the control is on a
      // stage.
      if (this.getStage() != null) {
         boolean rtl = Translations.isRtl;
         float scale = this.getStage().getUiManager().dpScale;
         DisplayObject currentBackground = this.background;
         if (currentBackground != null) {
            currentBackground.setX(0.0F);
            this.background.setY(0.0F);
            DisplayUtil.instance.setSize(this.background, this.getWidth(), this.getHeight());
         }

         float direction;
         if (rtl) {
            direction = -1.0F;
         } else {
            direction = 1.0F;
         }

         int startX;
         if (rtl) {
            // startX is used only for the start button, which is offset from the leading edge by
            // startOffset.
            startX = (int)(this.getWidth() - this.startOffset);
         } else {
            startX = (int)Math.floor((double)this.startOffset);
         }

         UiButton start = this.startButton;
         if (start != null && start.isVisible()) {
            start.validate();
            start.setHeight(this.getHeight());
            start.setX((float)startX);
            start.setY((float)Math.floor((double)(this.getHeight() / 2.0F - start.getHeight() / 2.0F)));
         }

         int titleX;
         if (rtl) {
            titleX = (int)this.getWidth();
         } else {
            titleX = 0;
         }

         // The title starts at the leading edge and the button cursor starts at the trailing edge;
         // in RTL these become the right and left edges.
         int buttonX;
         if (rtl) {
            buttonX = 0;
         } else {
            buttonX = (int)this.getWidth();
         }

         int spacing = (int)(0.0F * scale);
         int count = this.buttons.length;

         // Buttons are placed from the trailing edge towards the title, mirrored for RTL
         for(int i = 0; i < count; ++i) {
            UiButton button = this.buttons[count - 1 - i];
            if (button != null && button.isVisible()) {
               button.validate();
               button.setHeight(this.getHeight());
               if (!rtl) {
                  // In LTR the cursor moves left by the button width before placing, so each
                  // button's right edge meets the previous one; with width 400 and two 96-pixel
                  // buttons, moreButton lands at 304 and firstButton at 208.
                  buttonX = (int)((float)buttonX - button.getWidth());
               }

               button.setX((float)buttonX);
               if (rtl) {
                  // In RTL the button is placed at the cursor, and the cursor then moves right
                  // past it.
                  buttonX = (int)((float)buttonX + button.getWidth());
               }

               buttonX = (int)((float)buttonX - (float)spacing * direction);
               button.setY(0.0F);
            }
         }

         UiControl currentTitle = this.title;
         if (currentTitle != null) {
            currentTitle.validate();
            // After the loop buttonX marks the inner edge of the button row, so the title gets the
            // distance from its leading edge to that row; in the LTR example that is 208.
            currentTitle.setWidth((float)Math.abs(buttonX - titleX));
            currentTitle.setHeight(this.getHeight());
            // Validated again so the new width takes effect before the height is read for vertical
            // centring.
            currentTitle.validate();
            currentTitle.setX((float)titleX);
            currentTitle.setY((float)Math.floor((double)(this.getHeight() / 2.0F - currentTitle.getHeight() / 2.0F)));
         }

      }
   }

   protected void doSetInteractive(boolean interactive) {
      super.setInteractive(interactive);
      UiButton start = this.startButton;
      if (start != null) {
         start.setInteractive(interactive);
      }

      int count = this.buttons.length;

      for(int i = 0; i < count; ++i) {
         // Unlike doLayout, this loop does not skip null entries, so every element of buttons must
         // be non-null here.
         this.buttons[i].setInteractive(interactive);
      }

   }
}
