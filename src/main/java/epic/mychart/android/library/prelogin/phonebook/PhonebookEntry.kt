/*
 * Maps a Room table with one row per organization per phonebook, keyed by the pair of org id and
 * phonebook id. Rows follow their Phonebook row, being updated and deleted along with it.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * One organization of a stored phonebook: its WebServer element, as XML.
 */
@Entity(
    primaryKeys = ["orgId", "phonebookId"],
    foreignKeys = [ForeignKey(
        entity = Phonebook::class,
        parentColumns = ["id"],
        childColumns = ["phonebookId"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("phonebookId"), Index("orgId")]
)
data class PhonebookEntry(
    val phonebookId: Int,
    val orgId: String,
    val webServerXml: String
)
