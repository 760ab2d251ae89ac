/*
 * Shows an icon sprite centred on a background sprite and tints both from the stage's UI style
 * values. Both sprites must be assigned before init, because doInit adds them, sizes the widget to
 * the background, and centres the pivot and the icon. While the widget is on a stage, a listener
 * on the UiManager's change signal re-applies the colours.
 */
package app.landscape.hud;

import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Sprite;

import uikit.UiManager;

public class ColorizedIconWidget extends UiControl {
   public Sprite background;
   public Sprite icon;
   /** The icon under the name PullToUpdateController gives its colour layer. */
   public Sprite colorLayer;
   private EventListener styleChangeListener = new EventListener<Event>() {
      public void onEvent(Event event) {
         ColorizedIconWidget.this.updateColor();
      }
   };

   private void updateColor() {
      UiManager uiManager = this.getStage().getUiManager();
      // The background reads the backgroundColor and backgroundAlpha keys while the icon reads
      // color and alpha, so the two layers are styled independently.
      int color = uiManager.getColor("backgroundColor");
      float alpha = uiManager.getFloat("backgroundAlpha");
      this.background.setColor(color);
      this.background.setAlpha(alpha);
      color = uiManager.getColor("color");
      alpha = uiManager.getFloat("alpha");
      this.icon.setColor(color);
      this.icon.setAlpha(alpha);
   }

   protected void doInit() {
      this.background.setFiltering(2);
      this.addChild(this.background);
      this.setSize(this.background.getWidth(), this.background.getHeight());
      // With the pivot at the background's centre, the widget's position refers to its middle
      // rather than its top-left corner.
      this.setPivotX(this.background.getWidth() / 2.0F);
      this.setPivotY(this.background.getHeight() / 2.0F);
      this.colorLayer = this.icon;
      this.icon.setFiltering(2);
      this.addChild(this.icon);
      this.icon.setX(this.background.getWidth() / 2.0F - this.icon.getWidth() / 2.0F);
      this.icon.setY(this.background.getHeight() / 2.0F - this.icon.getHeight() / 2.0F);
   }

   protected void doStageAdded() {
      super.doStageAdded();
      // Colours are applied on stage entry because updateColor needs getStage(); doStageRemoved
      // removes the listener, so a detached widget stops reacting to style changes.
      this.getStage().getUiManager().getOnChange().add(this.styleChangeListener);
      this.updateColor();
   }

   protected void doStageRemoved() {
      super.doStageRemoved();
      this.getStage().getUiManager().getOnChange().remove(this.styleChangeListener);
   }
}
