package com.soltera.export

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class ExportRow(
    val storeUuid: String = "",       // PC Box UUID
    val boxNumber1Based: Int = 0,     // PC Box #, 1-based
    val slotNumber1Based: Int = 0,    // PC Slot #, 1-based
    val boxName: String = "",         // Box's user-set name

    // Pokémon Properties
    val pokemonUuid: String = "",
    val speciesTranslatedName: String = "",   // Species (translated) – e.g., "Ogerpon"
    val nationalDexNumber: Int = 0,           // National Dex Number – e.g., 1017
    val formName: String = "",                // Form (translated)
    val displayName: String = "",             // Name (translated) – nickname or species name
    val level: Int = 0,
    val experience: Int = 0,
    val friendship: Int = 0,
    val shiny: Boolean = false,
    val gender: String = "",                  // "MALE" / "FEMALE" / ""
    val teraType: String = "",                // "FIRE" / "WATER" / etc.
    val dmaxLevel: Int = 0,
    val gmaxFactor: Boolean = false,
    val primaryType: String = "",             // e.g., "NORMAL", "FIRE"
    val secondaryType: String = "",           // "" if none, e.g., "FLYING"
    val allTypes: String = "",               // e.g., "NORMAL,FLYING"
    val aspects: String = "",                 // comma-separated, e.g., "mega,dynamax"
    val scaleModifier: Float = 1.0f,          // Size; 1.0 is normal
    val heldItemVisible: Boolean = false,
    val activeMark: String = "",              // active mark ID
    val marks: String = "",                   // comma-separated marks
    val markings: String = "",
    val cosmeticItem: String = "",
    val abilityIdOrName: String = "",         // Ability ID / Ability Name (translated) – display name or ID
    val abilityDescription: String = "",      // Ability Description (translated)
    val natureDisplayName: String = "",       // Original Nature (translated)
    val mintedNatureDisplayName: String = "", // Minted Nature (translated)
    val effectiveNatureName: String = "",     // effective nature – e.g., "modest"
    val originalTrainerRaw: String = "",      // OT UUID
    val originalTrainerName: String = "",
    val caughtBallName: String = "",          // Caught Ball Name (translated) – "Poke Ball"
    val heldItemId: String = "",              // Held Item ID – "cobblemon:dread_plate" / "minecraft:apple" / ""
    val heldItemName: String = "",            // Held Item Name (translated)
    val ivHp: Int = 0,
    val ivAtk: Int = 0,
    val ivDef: Int = 0,
    val ivSpAtk: Int = 0,
    val ivSpDef: Int = 0,
    val ivSpeed: Int = 0,
    val ivTotal: Int = 0,
    val evHp: Int = 0,
    val evAtk: Int = 0,
    val evDef: Int = 0,
    val evSpAtk: Int = 0,
    val evSpDef: Int = 0,
    val evSpeed: Int = 0,
    val evTotal: Int = 0,
    val statHp: Int = 0,
    val statAtk: Int = 0,
    val statDef: Int = 0,
    val statSpAtk: Int = 0,
    val statSpDef: Int = 0,
    val statSpeed: Int = 0,
    val characteristicStat: String = "",   // Characteristic Stat – "SPEED"
    val characteristicMod: String = "",    // Characteristic Mod – "above_average"
    val speciesBaseHp: Int = 0,
    val speciesBaseAtk: Int = 0,
    val speciesBaseDef: Int = 0,
    val speciesBaseSpAtk: Int = 0,
    val speciesBaseSpDef: Int = 0,
    val speciesBaseSpeed: Int = 0,

    val height: String = "",
    val weight: String = "",
    val labels: String = "",

    val move1DisplayName: String = "",
    val move1Type: String = "",
    val move1Category: String = "",
    val move1Power: Int = 0,
    val move1Accuracy: Int = 0,
    val move1MaxPp: Int = 0,

    val move2DisplayName: String = "",
    val move2Type: String = "",
    val move2Category: String = "",
    val move2Power: Int = 0,
    val move2Accuracy: Int = 0,
    val move2MaxPp: Int = 0,

    val move3DisplayName: String = "",
    val move3Type: String = "",
    val move3Category: String = "",
    val move3Power: Int = 0,
    val move3Accuracy: Int = 0,
    val move3MaxPp: Int = 0,

    val move4DisplayName: String = "",
    val move4Type: String = "",
    val move4Category: String = "",
    val move4Power: Int = 0,
    val move4Accuracy: Int = 0,
    val move4MaxPp: Int = 0,

    val benchedMoves: String = "",    // "Swords Dance,Knock Off,Dual Wingbeat,Sacred Sword"
    val rideBoosts: String = "",      // "speed=2,jump=0.5"
    val thumbnailPngBytes: ByteArray? = null,

    // Intermediates – not part of toValues, columnHeaders or fieldDefaults
    @Transient val originalNatureIncreasedStat: String = "",  // "ATTACK" or "" if neutral
    @Transient val originalNatureDecreasedStat: String = "",  // "ATTACK" or "" if neutral
    @Transient val mintedNatureIncreasedStat: String   = "",
    @Transient val mintedNatureDecreasedStat: String   = "",
    @Transient val effectiveNatureIncreasedStat: String = "",
    @Transient val effectiveNatureDecreasedStat: String = "",
) {
    // Returns one value per exported column, in exactly the order of columnHeaders(). Both lists
    // hold 94 entries, and the two are matched by position only. So adding, removing or reordering
    // a field here without the same change in columnHeaders() and fieldDefaults() shifts every
    // later value under the wrong header. thumbnailPngBytes and the six nature-stat intermediates
    // are left out on purpose, so the row length does not depend on them. Numbers and booleans go
    // out as their boxed types rather than strings, so any writer receiving this list can keep
    // them typed. The element type is Any? even though every field included here is non-null,
    // which leaves room for a nullable column later.
    fun toValues(): List<Any?> = listOf(
        storeUuid,
        boxNumber1Based,
        slotNumber1Based,
        boxName,
        pokemonUuid,
        speciesTranslatedName,
        nationalDexNumber,
        formName,
        displayName,
        level,
        experience,
        friendship,
        shiny,
        gender,
        teraType,
        dmaxLevel,
        gmaxFactor,
        primaryType,
        secondaryType,
        allTypes,
        aspects,
        scaleModifier,
        heldItemVisible,
        activeMark,
        marks,
        markings,
        cosmeticItem,
        abilityIdOrName,
        abilityDescription,
        natureDisplayName,
        mintedNatureDisplayName,
        effectiveNatureName,
        originalTrainerRaw,
        originalTrainerName,
        caughtBallName,
        heldItemId,
        heldItemName,
        ivHp,
        ivAtk,
        ivDef,
        ivSpAtk,
        ivSpDef,
        ivSpeed,
        ivTotal,
        evHp,
        evAtk,
        evDef,
        evSpAtk,
        evSpDef,
        evSpeed,
        evTotal,
        statHp,
        statAtk,
        statDef,
        statSpAtk,
        statSpDef,
        statSpeed,
        characteristicStat,
        characteristicMod,
        speciesBaseHp,
        speciesBaseAtk,
        speciesBaseDef,
        speciesBaseSpAtk,
        speciesBaseSpDef,
        speciesBaseSpeed,
        height,
        weight,
        labels,
        move1DisplayName,
        move1Type,
        move1Category,
        move1Power,
        move1Accuracy,
        move1MaxPp,
        move2DisplayName,
        move2Type,
        move2Category,
        move2Power,
        move2Accuracy,
        move2MaxPp,
        move3DisplayName,
        move3Type,
        move3Category,
        move3Power,
        move3Accuracy,
        move3MaxPp,
        move4DisplayName,
        move4Type,
        move4Category,
        move4Power,
        move4Accuracy,
        move4MaxPp,
        benchedMoves,
        rideBoosts,
    )

    // Builds fresh lists on every call, so a caller that mutates a returned list cannot change
    // what later calls see.
    companion object {
        fun columnHeaders(): List<String> = listOf(
            "PC Box UUID",
            "PC Box #",
            "PC Slot #",
            "PC Box Name",
            "Pok\u00e9mon UUID",
            "Species",
            "National Dex #",
            "Form",
            "Name",
            "Level",
            "Experience",
            "Friendship",
            "Shiny?",
            "Gender",
            "Tera Type",
            "Dynamax Level",
            "Gigantamax Factor",
            "Primary Type",
            "Secondary Type",
            "All Types",
            "Aspects",
            "Size",
            "Held Item Visible?",
            "Active Mark",
            "Marks",
            "Markings",
            "Cosmetic Item",
            "Ability Name",
            "Ability Description",
            "Original Nature",
            "Minted Nature",
            "Nature",
            "OT UUID",
            "OT Name",
            "Caught Ball",
            "Held Item ID",
            "Held Item",
            "IV - HP",
            "IV - ATK",
            "IV - DEF",
            "IV - SP.ATK",
            "IV - SP.DEF",
            "IV - SPEED",
            "IV - Total",
            "EV - HP",
            "EV - ATK",
            "EV - DEF",
            "EV - SP.ATK",
            "EV - SP.DEF",
            "EV - SPEED",
            "EV - Total",
            "STAT - HP",
            "STAT - ATK",
            "STAT - DEF",
            "STAT - SP.ATK",
            "STAT - SP.DEF",
            "STAT - SPEED",
            "Characteristic Stat",
            "Characteristic Mod",
            "Base HP",
            "Base ATK",
            "Base DEF",
            "Base SP.ATK",
            "Base SP.DEF",
            "Base SPEED",
            "Height",
            "Weight",
            "Labels",

            "Move 1 Name",
            "Move 1 Type",
            "Move 1 Category",
            "Move 1 Power",
            "Move 1 Accuracy",
            "Move 1 Max PP",
            "Move 2 Name",
            "Move 2 Type",
            "Move 2 Category",
            "Move 2 Power",
            "Move 2 Accuracy",
            "Move 2 Max PP",
            "Move 3 Name",
            "Move 3 Type",
            "Move 3 Category",
            "Move 3 Power",
            "Move 3 Accuracy",
            "Move 3 Max PP",
            "Move 4 Name",
            "Move 4 Type",
            "Move 4 Category",
            "Move 4 Power",
            "Move 4 Accuracy",
            "Move 4 Max PP",
            "Benched Moves",
            "Ride Boosts",
        )

        // Maps each column header to whether that column is selected by default. A LinkedHashMap
        // keeps insertion order, so iterating it yields the columns in the same order as
        // columnHeaders(); code that walks this map to lay out a settings list or to filter
        // columns depends on that order matching. Every key must be spelled exactly as in
        // columnHeaders(). A mismatched key adds an entry no header points to, and the header it
        // was meant for then has no default at all. A new instance is returned each time, so
        // callers may edit it freely without touching the shipped defaults. Of the four move
        // blocks, only each move's name is on by default.
        fun fieldDefaults(): LinkedHashMap<String, Boolean> = linkedMapOf(
        // Pokémon / Slot
        "PC Box UUID"  to false,
        "PC Box #"     to false,
        "PC Slot #"    to false,
        "PC Box Name"  to false,
        "Pok\u00e9mon UUID" to true,
        "Species"      to true,
        "National Dex #" to true,
        "Form"         to true,
        "Name"         to true,
        "Level"        to true,
        "Experience"   to false,
        "Friendship"   to false,
        "Shiny?"       to true,
        "Gender"       to true,
        "Tera Type"    to true,
        "Dynamax Level" to false,
        "Gigantamax Factor" to false,
        "Primary Type" to true,
        "Secondary Type" to true,
        "All Types"    to false,
        "Aspects"      to true,
        "Size"         to true,
        "Held Item Visible?" to true,
        "Active Mark"  to true,
        "Marks"        to true,
        "Markings"     to false,
        "Cosmetic Item" to true,

        // Ability / Nature
        "Ability Name"        to true,
        "Ability Description" to true,
        "Original Nature"     to false,
        "Minted Nature"       to false,
        "Nature"              to true,

        // OT
        "OT UUID"      to true,
        "OT Name"      to true,

        // Caught / Held Item
        "Caught Ball"  to true,
        "Held Item ID" to false,
        "Held Item"    to true,

        // IVs
        "IV - HP"       to true,
        "IV - ATK"      to true,
        "IV - DEF"      to true,
        "IV - SP.ATK"   to true,
        "IV - SP.DEF"   to true,
        "IV - SPEED"    to true,
        "IV - Total"    to true,

        // EVs
        "EV - HP"       to true,
        "EV - ATK"      to true,
        "EV - DEF"      to true,
        "EV - SP.ATK"   to true,
        "EV - SP.DEF"   to true,
        "EV - SPEED"    to true,
        "EV - Total"    to true,

        // Stats
        "STAT - HP"     to true,
        "STAT - ATK"    to true,
        "STAT - DEF"    to true,
        "STAT - SP.ATK" to true,
        "STAT - SP.DEF" to true,
        "STAT - SPEED"  to true,

        // Characteristics
        "Characteristic Stat" to false,
        "Characteristic Mod"  to false,

        // Base stats
        "Base HP"      to false,
        "Base ATK"     to false,
        "Base DEF"     to false,
        "Base SP.ATK"  to false,
        "Base SP.DEF"  to false,
        "Base SPEED"   to false,

        "Height"       to false,
        "Weight"       to false,
        "Labels"       to false,

        // Moves – move 1
        "Move 1 Name"     to true,
        "Move 1 Type"     to false,
        "Move 1 Category" to false,
        "Move 1 Power"    to false,
        "Move 1 Accuracy" to false,
        "Move 1 Max PP"   to false,

        // Moves – move 2
        "Move 2 Name"     to true,
        "Move 2 Type"     to false,
        "Move 2 Category" to false,
        "Move 2 Power"    to false,
        "Move 2 Accuracy" to false,
        "Move 2 Max PP"   to false,

        // Moves – move 3
        "Move 3 Name"     to true,
        "Move 3 Type"     to false,
        "Move 3 Category" to false,
        "Move 3 Power"    to false,
        "Move 3 Accuracy" to false,
        "Move 3 Max PP"   to false,

        // Moves – move 4
        "Move 4 Name"     to true,
        "Move 4 Type"     to false,
        "Move 4 Category" to false,
        "Move 4 Power"    to false,
        "Move 4 Accuracy" to false,
        "Move 4 Max PP"   to false,

        "Benched Moves"  to true,
        "Ride Boosts"    to false,
    )
    }
}
