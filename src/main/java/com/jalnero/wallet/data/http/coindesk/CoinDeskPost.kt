/*
 * Holds one post that Gson fills from the JSON keys named in the SerializedName annotations, and
 * passes it between Android components as a Parcelable. pictureUrl derives a display image link
 * from the private image field instead of exposing that field directly.
 */
package com.jalnero.wallet.data.http.coindesk

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CoinDeskPost() : Parcelable {
    @SerializedName("postID")
    var id: Long = 0

    @SerializedName("title")
    lateinit var title: String

    @SerializedName("url")
    lateinit var url: String

    @SerializedName("shareUrl")
    lateinit var shareUrl: String

    @SerializedName("image")
    private lateinit var image: String

    // Strips the size suffix between the last '-' and the extension; falls back to the raw image URL
    fun pictureUrl(): String {
        return try {
            with(image) {
                // For example, photo-600x400.jpg becomes photo.jpg; with no '-', or a '-' after
                // the last '.', removeRange throws and the catch returns the raw URL.
                removeRange(lastIndexOf("-"), lastIndexOf(".")).toString()
            }
        } catch (error: Exception) {
            image
        }
    }

    @SerializedName("datetime")
    lateinit var datetime: String

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order alone
     * shifts every later field into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        title = parcel.readString()
        url = parcel.readString()
        shareUrl = parcel.readString()
        image = parcel.readString()
        datetime = parcel.readString()

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeLong(id)
            writeString(title)
            writeString(url)
            writeString(shareUrl)
            writeString(image)
            writeString(datetime)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoinDeskPost> = object : Parcelable.Creator<CoinDeskPost> {
            override fun createFromParcel(parcel: Parcel): CoinDeskPost {
                return CoinDeskPost(parcel)
            }

            override fun newArray(size: Int): Array<CoinDeskPost?> {
                return arrayOfNulls(size)
            }
        }
    }
}
