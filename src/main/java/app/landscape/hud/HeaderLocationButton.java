/*
 * Lays out the header's location title: an optional geolocation icon, a title text field, an
 * optional subtitle below it and an optional search icon at the far edge, all mirrored in RTL. The
 * text fields are created when the button first joins a stage. setLocationName, setSubtitle and
 * setStatusText only store values and invalidate, leaving doContentLayout to compute the free text
 * width, fit the text into it and place each piece. A non-null status text clears the location
 * name and subtitle, and a non-null location name clears the status text.
 */
package app.landscape.hud;

import core.Log;

import i18n.Translations;

import rs.lib.gl.ui.ContentBox;
import rs.lib.mp.pixi.Sprite;

import text.TextField;

import uikit.UiManager;
import uikit.UiStyles;
import java.util.Objects;


public class HeaderLocationButton extends ContentBox {
   /**
    * Width available for text, recomputed on each layout; it stays NaN until the first layout with
    * a non-zero width.
    */
   public float maxTextWidth = Float.NaN;
   public Sprite geoLocationIcon;
   public Sprite searchIcon;
   private String locationName;
   private String subtitle;
   private TextField titleField;
   private TextField subtitleField;
   private String statusText;

   public HeaderLocationButton(ActionButtons actionButtons) {
      super(null);
   }

   // Cuts the text character by character until it fits maxWidth with an ellipsis
   private void wrapTextToField(TextField field, String text, float maxWidth) {
      if (Float.isNaN(maxWidth)) {
         Log.error("HeaderLocationButton.wrapTextToField(), maxWidth is not NaN.");
      } else {
         // The width limit is removed first so getWidth reports the full text's single-line width,
         // which is then compared with maxWidth.
         field.setMaxWidth(Float.NaN);
         field.setText(text);
         if (text == null) {
            Log.error("text is null");
         } else if (field.getWidth() > maxWidth) {
            int iteration;
            // Each pass drops one character and measures the remaining text plus an ellipsis: a
            // too-wide 'Springfield' is tried as 'Springfiel...', then 'Springfie...', and so on
            // until it fits. The loop stops after 200 passes, or when the text is empty, in which
            // case only the ellipsis remains.
            for(iteration = 0; iteration < 200 && text.length() != 0; ++iteration) {
               text = text.substring(0, text.length() - 1);
               field.setText(text + "...");
               if (field.getWidth() <= maxWidth) {
                  break;
               }
            }

            // Reaching 200 means the loop ended on the cap rather than on a fit, so the text may
            // still be wider than maxWidth.
            if (iteration == 200) {
               Log.error("HeaderLocationButton.wrapTextToField(), too many iterations.");
            }
         }

      }
   }

   protected void doContentLayout() {
      // A zero width means no size has been assigned yet, so there is nothing to lay out.
      if (this.getWidth() != 0.0F) {
         boolean rtl = Translations.isRtl;
         float scale = this.getStage().getUiManager().dpScale;
         float gap = 8.0F * scale;
         // The text width is the total width minus the leading padding, minus the search icon with
         // a margin on both sides, minus the visible geolocation icon and its gap. With width 300,
         // padding 16, a 48-pixel search icon and a 24-pixel geo icon at scale 2 (margin 24, gap
         // 16), that is 300-16-96-40 = 148.
         float textWidth = this.getWidth() - this.paddingLeft;
         float searchIconMargin = 12.0F * scale;
         float widthWithoutSearch = textWidth;
         if (this.searchIcon != null) {
            widthWithoutSearch = textWidth - (this.searchIcon.getWidth() + searchIconMargin * 2.0F);
         }

         textWidth = widthWithoutSearch;
         if (this.geoLocationIcon.isVisible()) {
            textWidth = widthWithoutSearch - this.geoLocationIcon.getWidth() - gap;
         }

         this.maxTextWidth = textWidth;
         // When less than 10 pixels remain, every input of the calculation is logged so the cause
         // can be found.
         if (textWidth < 10.0F) {
            StringBuilder details = new StringBuilder();
            details.append("maxWidth=");
            details.append(textWidth);
            details.append(", getIconWidth()=");
            details.append(this.getWidth());
            details.append(", gap=");
            details.append(gap);
            details.append(", searchIcon=");
            Sprite icon = this.searchIcon;
            details.append(icon != null ? icon.getWidth() : "null");
            details.append(", geoLocationIcon=");
            icon = this.geoLocationIcon;
            if (icon != null) {
               details.append(icon.getWidth());
            } else {
               details.append("null");
            }
            details.append(", paddingLeft=");
            details.append(this.paddingLeft);

            Log.errorWithDetails("HeaderLocationButton.maxWidth is small", details.toString());
         }

         float x = this.paddingLeft;
         float textX;
         if (rtl) {
            // In RTL the x positions are negative offsets from the content origin, so text starts
            // at -paddingLeft and extends leftwards.
            textX = -x;
         } else {
            textX = x;
         }

         float centerY = this.getHeight() / 2.0F;
         Sprite geoIcon = this.geoLocationIcon;
         // A visible geolocation icon takes the first slot, and the text start moves past it by
         // its width plus the gap.
         if (geoIcon.isVisible()) {
            x = textX;
            if (rtl) {
               x = textX - geoIcon.getWidth();
            }

            geoIcon.setX(x);
            if (rtl) {
               x -= gap;
            } else {
               x += geoIcon.getWidth() + gap;
            }

            textX = x;
         }

         this.titleField.setMaxLines(2);
         String status = this.statusText;
         boolean hasSubtitle = false;
         // A status text takes priority over the location: it is shown alone, limited to two lines
         // within textWidth, and the subtitle is hidden.
         if (status != null) {
            this.titleField.setMaxWidth(textWidth);
            this.titleField.setText(this.statusText);
            this.subtitleField.setVisible(false);
         } else {
            if (this.subtitle != null) {
               hasSubtitle = true;
            }

            this.subtitleField.setVisible(hasSubtitle);
            if (hasSubtitle) {
               // With a subtitle present, both lines are cut to a single line ending in an
               // ellipsis instead of wrapping.
               this.wrapTextToField(this.titleField, this.locationName, this.maxTextWidth);
               this.wrapTextToField(this.subtitleField, this.subtitle, this.maxTextWidth);
            } else {
               this.titleField.setMaxWidth(textWidth);
               this.titleField.setText(this.locationName);
            }
         }

         float titleX = textX;
         if (rtl) {
            titleX = textX - this.titleField.getWidth();
         }

         this.titleField.setX(titleX);
         if (this.subtitleField.isVisible()) {
            this.titleField.setY(gap);
            // The title starts one gap below the top, and the subtitle sits 4 dp below the title.
            float subtitleY = gap + this.titleField.getHeight() + scale * 4.0F;
            this.subtitleField.setY(subtitleY);
            this.subtitleField.setX(titleX);
            if (geoIcon.isVisible()) {
               geoIcon.setY(this.titleField.getY() + this.titleField.getHeight() / 2.0F - geoIcon.getHeight() / 2.0F);
            }
         } else {
            TextField field = this.titleField;
            field.setY(centerY - field.getHeight() / 2.0F);
         }

         // This runs after both branches above, so the geolocation icon always ends up centred on
         // the title's first line, subtitle or not.
         if (this.geoLocationIcon != null) {
            int lineHeight = this.titleField.getFont().getLineHeight();
            this.geoLocationIcon.setY(this.titleField.getY() + lineHeight / 2 - this.geoLocationIcon.getHeight() / 2.0F);
         }

         Sprite search = this.searchIcon;
         if (search != null) {
            // The search icon sits searchIconMargin in from the far edge: at the right in LTR, and
            // at -width plus the margin in RTL.
            float searchX = this.getWidth() - search.getWidth() - searchIconMargin;
            if (rtl) {
               searchX = -this.getWidth() + searchIconMargin;
            }

            search.setX(searchX);
            search.setY(centerY - search.getHeight() / 2.0F);
         }
      }

   }

   protected void doStageAdded() {
      super.doStageAdded();
      // The fields are created only on the first stage entry, so later re-additions reuse the same
      // fields.
      if (this.titleField == null) {
         UiStyles styles = this.getStage().getUiManager().getStyles();
         TextField field = new TextField(styles.getMediumFontStyle());
         this.titleField = field;
         this.addChild(field);
         field = new TextField(styles.getSmallFontStyle());
         this.subtitleField = field;
         this.addChild(field);
         this.subtitleField.setVisible(false);
      }

   }

   public void setSubtitle(String value) {
      // Each setter invalidates only when the value actually changes, so repeated calls with the
      // same text trigger no layout.
      if (!Objects.equals(this.subtitle, value)) {
         this.subtitle = value;
         this.invalidate();
      }
   }

   public void setStatusText(String value) {
      if (!Objects.equals(this.statusText, value)) {
         this.statusText = value;
         if (value != null) {
            // A non-null status clears both the subtitle and the location name; setting the status
            // to null leaves them untouched.
            this.subtitle = null;
            this.locationName = null;
         }

         this.invalidate();
      }
   }

   public void setLocationName(String value) {
      if (!Objects.equals(this.locationName, value)) {
         this.locationName = value;
         if (value != null) {
            this.statusText = null;
         }

         this.invalidate();
      }
   }

   public void updateColor() {
      // Needs a stage and the fields created in doStageAdded, so it can only be called after the
      // button has joined a stage.
      UiManager uiManager = this.getStage().getUiManager();
      int color = uiManager.getColor("color");
      float alpha = uiManager.getFloat("alpha");
      this.titleField.setColor(color);
      this.titleField.setAlpha(alpha);
      this.subtitleField.setColor(color);
      this.subtitleField.setAlpha(alpha);
   }
}
