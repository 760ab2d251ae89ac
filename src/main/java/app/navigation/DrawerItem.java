package app.navigation;

/**
 * Holds the display data of one drawer entry: id, group, label, a selection flag and an optional
 * subtitle. Regular entries get kind 0; createSeparator() returns kind 1 with id 0, group 0 and
 * the label "separator".
 */
public class DrawerItem {
    public String tag;
    public int id = 0;
    public int kind = 0;
    public int groupId = -1;
    public String label;
    public boolean selected = false;
    public String subtitle = null;

    public DrawerItem(int id, int groupId, String label) {
        this(id, 0, groupId, label);
    }

    public DrawerItem(int id, int kind, int groupId, String label) {
        this.id = id;
        this.kind = kind;
        this.groupId = groupId;
        this.label = label;
    }

    public static DrawerItem createSeparator() {
        DrawerItem di = new DrawerItem(0, 0, "separator");
        di.kind = 1;
        return di;
    }

    public String toString() {
        return "item id=" + this.id;
    }
}
