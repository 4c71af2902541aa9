// Stand-in for LiteOrm's com.litesuits.orm.db.enums.AssignType: who gives the primary key its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** the entity sets the key itself (e.g. a path) */
    BY_MYSELF,
    /** SQLite numbers the row; the new id is written back into the entity */
    AUTO_INCREMENT
}
