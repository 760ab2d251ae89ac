/*
 * Shows the current precipitation chance as a title label and a percentage value inside a content
 * box that stays hidden when there is nothing to show. The constructor builds both labels in a
 * full-width layout box and subscribes to the moment model's change signal. Every change, and
 * every refresh call, recomputes visibility and text from the current weather. dispose removes the
 * subscription.
 */
package app.landscape.hud;

import layout.LayoutParams;

import i18n.Translations;

import platform.BuildFlags;

import rs.lib.gl.ui.ContentBox;
import rs.lib.gl.ui.LayoutBox;
import rs.lib.gl.ui.UiButton;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import stage.StageController;

import uikit.UiManager;


import weather.Precipitation;
import java.util.Objects;

public class PrecipitationChanceWidget {
   private ContentBox view;
   private UiButton titleLabel;
   private UiButton valueLabel;
   private LandscapeViewHost host;
   private final EventListener changeListener = new EventListener<Event>() {
      public void onEvent(Event event) {
         update(host.getStageController());
      }
   };

   public PrecipitationChanceWidget(LandscapeViewHost host) {
      this.host = host;
      UiManager uiManager = host.getStage().getUiManager();
      LayoutParams params = new LayoutParams();
      params.fillWidth = true;
      LayoutBox box = new LayoutBox(params);
      UiButton button = new UiButton();
      // A non-interactive transparent button serves here as a plain text label.
      button.name = "yo-transparent-button";
      this.titleLabel = button;
      button.supportsRtl = true;
      button.setInteractive(false);
      this.titleLabel.init();
      this.titleLabel.setMinHeight(0.0F);
      this.titleLabel.getLabel().setFontStyle(uiManager.getStyles().getSmallFontStyle());
      box.addChild(this.titleLabel);
      button = new UiButton();
      button.supportsRtl = true;
      button.name = "yo-transparent-button";
      this.valueLabel = button;
      button.init();
      this.valueLabel.setMinWidth(0.0F);
      this.valueLabel.setIconGap(0.0F);
      this.valueLabel.getLabel().setFontStyle(uiManager.getStyles().getSmallFontStyle());
      box.addChild(this.valueLabel);
      this.view = new ContentBox(box);
      this.view.name = "precipitationChance";
      this.view.supportsRtl = true;
      this.view.setInteractive(false);
      this.view.setVisible(false);
      // The widget starts hidden, and the initial update below decides whether it should appear.
      host.getStageController().getModel().getMomentModel().onChange.add(this.changeListener);
      this.view.setVisible(false);
      this.update(host.getStageController());
   }

   private void update(StageController controller) {
      Precipitation precipitation = controller.getModel().getMomentModel().weather.current.precipitation;
      float chance;
      if (precipitation.isProvided()) {
         chance = precipitation.chance;
      } else {
         chance = Float.NaN;
      }

      boolean visible;
      // The widget is shown only when a chance is provided, the build is neither TV nor emulator,
      // playback is not active, and the host's HUD mode is 0.
      if (!Float.isNaN(chance) && !BuildFlags.isTv && !BuildFlags.isEmulator && !controller.getPlayback().isActive() && this.host.getHudMode() == 0) {
         visible = true;
      } else {
         visible = false;
      }

      // The host is invalidated only when visibility actually flips, not on every text update.
      if (this.view.isVisible() != visible) {
         this.view.setVisible(visible);
         this.host.invalidate();
      }

      if (visible) {
         String title;
         // The mode string selects the title; any mode other than rain or snow, null included,
         // falls back to the generic wording.
         if (Objects.equals(precipitation.mode, "rain")) {
            title = Translations.translate("Rain chance");
         } else if (Objects.equals(precipitation.mode, "snow")) {
            title = Translations.translate("Snow chance");
         } else {
            title = Translations.translate("Precipitation chance");
         }

         this.titleLabel.setText(title);
         StringBuilder builder = new StringBuilder();
         // The chance is a fraction: 0.375 becomes Math.round(37.5) = 38 and is shown as 38%.
         builder.append(Math.round(chance * 100.0F));
         builder.append("%");
         String value = builder.toString();
         this.valueLabel.setText(value);
      }

   }

   public void dispose() {
      // Without this removal, the moment model would keep calling update on this widget after
      // disposal.
      this.host.getStageController().getModel().getMomentModel().onChange.remove(this.changeListener);
   }

   public UiControl getView() {
      return this.view;
   }

   public void refresh() {
      this.update(this.host.getStageController());
   }
}
