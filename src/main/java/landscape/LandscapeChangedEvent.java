/*
 * Carries a landscape's ids, cover and source between screens as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same five strings in the same order: id, landscapeId,
 * coverUrl, serverId, source. The LandscapeInfo is attached separately through setInfo and is null
 * after a round trip through a parcel.
 */
package landscape;

import android.os.Parcel;
import android.os.Parcelable;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/**
 * A landscape card item, also sent when the selected landscape changes: which landscape, its cover
 * and its record on the landscape server.
 */
public class LandscapeChangedEvent implements Parcelable {
    /** The list item's id. */
    public String id;
    public String landscapeId;
    /** The remote low-res cover. */
    public String coverUrl;
    /** The landscape's id on the landscape server. */
    public String serverId;
    /** "native" for built-in landscapes. */
    public String source;
    /** The shared info of the landscape; not parcelled, it is looked up again. */
    public LandscapeInfo landscapeInfo;

    /**
     * Cover, server id, source and info stay null until they are set.
     */
    public LandscapeChangedEvent(String landscapeId, String id) {
        this.landscapeId = landscapeId;
        this.id = id;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field has to go at the same
     * position in both.
     */
    protected LandscapeChangedEvent(Parcel in) {
        id = in.readString();
        landscapeId = in.readString();
        coverUrl = in.readString();
        serverId = in.readString();
        source = in.readString();
    }

    public LandscapeInfo getInfo() {
        return landscapeInfo;
    }

    public void setInfo(LandscapeInfo info) {
        landscapeInfo = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(landscapeId);
        dest.writeString(coverUrl);
        dest.writeString(serverId);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags.
        return 0;
    }

    public static final Creator<LandscapeChangedEvent> CREATOR = new Creator<LandscapeChangedEvent>() {
        @Override
        public LandscapeChangedEvent createFromParcel(Parcel in) {
            return new LandscapeChangedEvent(in);
        }

        @Override
        public LandscapeChangedEvent[] newArray(int size) {
            return new LandscapeChangedEvent[size];
        }
    };

    @Override
    public String toString() {
        // Lists every parcelled field and leaves landscapeInfo out.
        return "LandscapeChangedEvent(id=" + id + ", landscapeId=" + landscapeId + ", serverId=" + serverId
                + ", source=" + source + ", coverUrl=" + coverUrl + ")";
    }
}
