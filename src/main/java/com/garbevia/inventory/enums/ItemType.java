package com.garbevia.inventory.enums;

/** What a deployment moves: a POS unit (type_array index 0) or an inventory item (index 1). */
public enum ItemType {
    /**
     * Keep this order: each constant's position matches its type_array index.
     */
    POS_UNIT,
    BR_INVENTORY_ITEM
}
