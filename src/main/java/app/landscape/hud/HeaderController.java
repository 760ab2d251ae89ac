/*
 * Builds the header's ActionButtons and wires up the controllers that drive its parts: the
 * location title, the landscape button and the more-menu button. The sub-controllers read the
 * ActionButtons stored here, so createActionButtons must run before they are used.
 * requireActionButtons creates the bar lazily on first need, and dispose tears down whichever
 * sub-controllers exist.
 */
package app.landscape.hud;

import stage.StageController;

public class HeaderController {
   private StageController stageController;
   private ActionButtons actionButtons;
   private HeaderLocationController locationController;
   private LandscapeButtonController landscapeButtonController;
   private MoreMenuController moreMenuController;
   public int iconPadding;
   public int padding;

   public HeaderController(StageController stageController) {
      // Both paddings start at 14 and are scaled where they are used; MoreMenuController, for
      // example, multiplies iconPadding by dpScale for its button's start and end padding.
      this.iconPadding = this.padding = 14;
      this.stageController = stageController;
   }

   public ActionButtons createActionButtons() {
      ActionButtons buttons = new ActionButtons(this.stageController);
      buttons.init();
      // Stored before the sub-controllers are built, because MoreMenuController.init reads
      // getActionButtons().
      this.actionButtons = buttons;
      this.locationController = new HeaderLocationController(this.stageController, buttons);
      buttons.setTitle(this.locationController.getButton());
      this.landscapeButtonController = new LandscapeButtonController(this);
      this.landscapeButtonController.setup();
      this.moreMenuController = new MoreMenuController(this);
      this.moreMenuController.init();
      return buttons;
   }

   public void dispose() {
      // Each sub-controller is null-checked because they stay null until createActionButtons has
      // run.
      HeaderLocationController location = this.locationController;
      if (location != null) {
         location.detach();
      }

      LandscapeButtonController landscape = this.landscapeButtonController;
      if (landscape != null) {
         landscape.dispose();
      }

      MoreMenuController moreMenu = this.moreMenuController;
      if (moreMenu != null) {
         moreMenu.dispose();
      }

   }

   public StageController getStageController() {
      return this.stageController;
   }

   public LandscapeButtonController getLandscapeButtonController() {
      return this.landscapeButtonController;
   }

   public HeaderLocationController getLocationController() {
      return this.locationController;
   }

   public ActionButtons getActionButtons() {
      return this.actionButtons;
   }

   public ActionButtons getView() { return this.getActionButtons(); }
   public StageController getMainController() { return this.getStageController(); }

   public ActionButtons requireActionButtons() {
      // Calling createActionButtons again would build a second bar; this method builds one only
      // when none is stored yet.
      if (this.actionButtons == null) {
         this.actionButtons = this.createActionButtons();
      }

      return this.actionButtons;
   }
}
