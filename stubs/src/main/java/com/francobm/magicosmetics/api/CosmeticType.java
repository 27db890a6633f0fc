// Stand-in for the MagicCosmetics plug-in (com.francobm.magicosmetics.api.CosmeticType): the cosmetic slots the
// plug-in asks about (a walking stick is held in the off hand).
package com.francobm.magicosmetics.api;

public enum CosmeticType {
    WALKING_STICK
}
