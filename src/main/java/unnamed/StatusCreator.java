/*
 * Rebuilds a Status from a parcel in the field-tagged layout that ParcelReader reads. The object
 * header gives the end position, then each field header's id selects what to read: 1000 is the
 * version code, 1 the status code, 2 the message and 3 the PendingIntent. Unknown ids are skipped.
 * Fields that never appear keep their defaults of 0 or null.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusCreator
        implements Parcelable.Creator {

    public Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        String statusMessage = null;
        int versionCode = 0;
        int statusCode = 0;
        while (
                parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1000:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 1:
                    statusCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusMessage = ParcelReader.createString(parcel, header);
                    break;
                case 3:
                    pendingIntent = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
            }
        }
        // Called with the end position from the object header once the loop reaches it.
        ParcelReader.ensureAtEnd(parcel, end);
        return new Status(versionCode, statusCode, statusMessage, pendingIntent);

    }

    /**
     * Returns a Status array of the requested size, with every slot null.
     */
    public Object[] newArray(int size) {
        return new Status[size];

    }
}
