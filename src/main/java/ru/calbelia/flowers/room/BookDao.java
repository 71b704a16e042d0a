/*
 * Room query for the buttons of one screen, chosen by home and species ids and sorted by the
 * quoted order column.
 */
package ru.calbelia.flowers.room;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import ru.calbelia.flowers.repository.model.Book;

@Dao
public interface BookDao {

    @Query("SELECT * FROM books WHERE homeId = :homeId AND specId = :specId ORDER BY `order`")
    List<Book> books(long homeId, long specId);
}
