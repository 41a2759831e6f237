/*
 * Builds one flat ExportRow from a Cobblemon Pokemon held in a client-side box, turning species,
 * nature, stats, moves, marks and items into display strings and numbers. The private helpers turn
 * translation keys, mark names, resource ids, formatting codes and stat identifiers into readable
 * text. The safeGet helpers wrap each risky read so that one failing field becomes an empty
 * string, zero or false instead of aborting the whole row. extract calls everything else, gathers
 * the values in local variables and hands them to the ExportRow constructor in a single call; the
 * object holds no state between calls.
 */
package com.soltera.export

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.storage.ClientBox
import com.cobblemon.mod.common.pokemon.Pokemon
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_7923
import org.slf4j.LoggerFactory

/**
 * Extracts comprehensive Pokémon data into ExportRow objects.
 */
@Environment(EnvType.CLIENT)
object PokemonRowExtractor {

    /**
     * Used only by safeGetString and safeGetStat, which log at debug level; safeGetBool swallows
     * its failures without logging.
     */
    private val LOGGER = LoggerFactory.getLogger("pcexport-extractor")

    /**
     * Resolves a translation key into user-readable text.
     * If the key cannot be resolved, returns the key as-is (readable-ish).
     */
    private fun resolveTranslationKey(key: String): String {
        // Empty keys return at once, before any lookup is made.
        if (key.isEmpty()) return key
        val resolved = class_2561.method_43471(key).string
        // An unchanged result means no translation was found, so the key itself is returned as the
        // fallback text.
        return if (resolved == key) key else resolved
    }

    /**
     * Resolves a mark name into user-readable text, falling back to a title-cased form of its path.
     */
    private fun resolveMarkName(rawName: String): String {
        // Empty input yields an empty string, which extract uses to leave the mark column blank.
        if (rawName.isEmpty()) return ""
        val resolved = class_2561.method_43471(rawName).string
        // The raw name is tried as a translation key first; only when that comes back unchanged
        // are the prefixed keys and the title-case fallback tried.
        if (resolved != rawName) return resolved
        // The namespace before the first colon is dropped, so "cobblemon:mark_lunchtime" gives
        // "mark_lunchtime" as the short name.
        val shortName = if (rawName.contains(":")) rawName.substringAfter(":") else rawName
        // Prefixes are tried in list order and the first key that translates wins; with the short
        // name above, "cobblemon.mark.mark_lunchtime" is tried before "mark.mark_lunchtime".
        listOf("cobblemon.mark.", "mark.").forEach { prefix ->
            val key = prefix + shortName
            val result = class_2561.method_43471(key).string
            if (result != key) return result
        }
        // Takes the text after the last dot and then after the last colon, so a dotted or
        // namespaced leftover is cut down to its final segment.
        val lastPart = shortName.substringAfterLast(".").substringAfterLast(":")
        // One "mark_" prefix and then one "mark." prefix are removed, so "mark_lunchtime" becomes
        // "lunchtime".
        val cleaned = lastPart.removePrefix("mark_").removePrefix("mark.")
        // Underscores become spaces and each word gets an upper-case first letter: "lunchtime"
        // gives "Lunchtime" and "best_friends" gives "Best Friends"; letters after the first keep
        // their case.
        return cleaned.replace("_", " ").split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Formats a resource path into a human-readable name.
     * Example: "cobblemon:poke_ball" -> "Poke Ball"
     */
    private fun formatResourcePath(id: String): String {
        // Only text after the first colon is kept, and ids without a colon are used whole, so
        // "great_ball" gives "Great Ball".
        val path = if (id.contains(":")) id.substringAfter(":") else id
        // Consecutive underscores give empty words, which joinToString keeps, so "a__b" becomes "A
        // B" with two spaces.
        return path.replace("_", " ").split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Strips Minecraft formatting codes (§ followed by any character) from a string.
     */
    private fun stripMinecraftFormatting(text: String): String {
        // The optional single character after each § is removed with it: "§aAdamant" gives
        // "Adamant", and a trailing lone § is dropped.
        return text.replace(Regex("§.?"), "")
    }

    /**
     * Cleans nature names by stripping Minecraft formatting and trimming whitespace
     * before any parenthetical stat modifier suffix.
     */
    private fun cleanNatureName(raw: String): String {
        val stripped = stripMinecraftFormatting(raw)
        // Everything from the first "(" on is cut off and the rest trimmed, so "Adamant (+ATK
        // -SP.ATK)" gives "Adamant"; a name with no parenthesis is only trimmed.
        return stripped.substringBefore("(").trim()
    }

    /**
     * Maps a Stats identifier to a short display abbreviation.
     */
    private fun statAbbreviation(stat: Stat?): String {
        // A null stat yields an empty string, which is what extract stores for a nature without an
        // increased or decreased stat, or for a missing minted nature.
        if (stat == null) return ""
        // Matches on the identifier's path with the "defence" spellings; any path not listed is
        // upper-cased as it is, so "evasion" gives "EVASION".
        return when (stat.identifier.method_12832()) {
            "hp" -> "HP"
            "attack" -> "ATK"
            "defence" -> "DEF"
            "special_attack" -> "SP.ATK"
            "special_defence" -> "SP.DEF"
            "speed" -> "SPEED"
            else -> stat.identifier.method_12832().uppercase()
        }
    }

    /**
     * Safely gets a string value, returning empty string on any failure.
     */
    private fun safeGetString(block: () -> String): String {
        // Only Exception subclasses are caught, so Errors still escape; the message goes to the
        // debug log and the field becomes an empty string.
        return try { block() } catch (e: Exception) { LOGGER.debug("[PokemonRowExtractor] Safe string access failed: {}", e.message); "" }
    }

    /**
     * Safely gets an Int stat value, returning 0 on any failure.
     */
    private fun safeGetStat(block: () -> Int): Int {
        // A failed read counts as 0, and that 0 also flows into the IV and EV totals that extract
        // computes.
        return try { block() } catch (e: Exception) { LOGGER.debug("[PokemonRowExtractor] Safe stat access failed: {}", e.message); 0 }
    }

    /**
     * Safely gets a Boolean value, returning false on any failure.
     */
    private fun safeGetBool(block: () -> Boolean): Boolean {
        // Returns false with no log line, unlike the string and stat helpers.
        return try { block() } catch (e: Exception) { false }
    }

    /**
     * Extracts all available Pokémon fields from the given Pokémon instance.
     */
    fun extract(pokemon: Pokemon, slotIndex: Int, boxIndex: Int, storeUuid: String, box: ClientBox? = null): ExportRow {
        // slotIndex and boxIndex are zero-based and are stored one-based in the row; box is only
        // used for its name.
        val species = pokemon.species
        val form = pokemon.form
        val types = pokemon.types.toList()
        // With a single type the secondary column is empty, and allTypes then holds just that one
        // name.
        val primaryType = types.firstOrNull()?.name ?: ""
        val secondaryType = if (types.size > 1) types[1].name else ""
        val allTypes = types.joinToString(", ") { it.name }

        val ability = pokemon.ability
        val abilityName = ability.name
        // Only the description goes through the translation lookup; abilityName is stored as the
        // ability reports it.
        val abilityDescription = safeGetString {
            resolveTranslationKey(ability.description)
        }

        val nature = pokemon.nature
        val mintedNature = pokemon.mintedNature
        val effectiveNature = pokemon.effectiveNature

        val natureNameClean = safeGetString {
            cleanNatureName(resolveTranslationKey(nature.displayName))
        }
        val natureIncStat = safeGetString { statAbbreviation(nature.increasedStat) }
        val natureDecStat = safeGetString { statAbbreviation(nature.decreasedStat) }

        // With no minted nature the raw name is empty, and this column is left blank without a
        // lookup.
        val mintedNatureClean = safeGetString {
            val rawName = mintedNature?.displayName ?: ""
            if (rawName.isNotEmpty()) cleanNatureName(resolveTranslationKey(rawName)) else ""
        }
        val mintedIncStat = safeGetString { statAbbreviation(mintedNature?.increasedStat) }
        val mintedDecStat = safeGetString { statAbbreviation(mintedNature?.decreasedStat) }

        // The effective nature is exported next to the original and minted ones, each with its own
        // increased and decreased stat abbreviations.
        val effectiveNatureClean = safeGetString {
            cleanNatureName(resolveTranslationKey(effectiveNature.displayName))
        }
        val effectiveIncStat = safeGetString { statAbbreviation(effectiveNature.increasedStat) }
        val effectiveDecStat = safeGetString { statAbbreviation(effectiveNature.decreasedStat) }

        val heldItem = pokemon.heldItem()
        // An empty held item leaves both the id and the name blank; otherwise the id is the
        // registry key of the stack's item and the name is the stack's display text.
        val hasHeldItem = !heldItem.method_7960()
        val heldItemId = if (hasHeldItem) class_7923.field_41178.method_10221(heldItem.method_7909()).toString() else ""
        val heldItemName = if (hasHeldItem) heldItem.method_7964().string else ""

        val ivHP = safeGetStat { pokemon.ivs.getOrDefault(Stats.HP) }
        val ivAtk = safeGetStat { pokemon.ivs.getOrDefault(Stats.ATTACK) }
        val ivDef = safeGetStat { pokemon.ivs.getOrDefault(Stats.DEFENCE) }
        val ivSpA = safeGetStat { pokemon.ivs.getOrDefault(Stats.SPECIAL_ATTACK) }
        val ivSpD = safeGetStat { pokemon.ivs.getOrDefault(Stats.SPECIAL_DEFENCE) }
        val ivSpe = safeGetStat { pokemon.ivs.getOrDefault(Stats.SPEED) }
        // A read that failed adds 0, so six IVs of 31 total 186, while one failed read gives 155.
        val ivTotal = ivHP + ivAtk + ivDef + ivSpA + ivSpD + ivSpe

        val evHP = safeGetStat { pokemon.evs.getOrDefault(Stats.HP) }
        val evAtk = safeGetStat { pokemon.evs.getOrDefault(Stats.ATTACK) }
        val evDef = safeGetStat { pokemon.evs.getOrDefault(Stats.DEFENCE) }
        val evSpA = safeGetStat { pokemon.evs.getOrDefault(Stats.SPECIAL_ATTACK) }
        val evSpD = safeGetStat { pokemon.evs.getOrDefault(Stats.SPECIAL_DEFENCE) }
        val evSpe = safeGetStat { pokemon.evs.getOrDefault(Stats.SPEED) }
        val evTotal = evHP + evAtk + evDef + evSpA + evSpD + evSpe

        val statHP = safeGetStat { pokemon.getStat(Stats.HP) }
        val statAtk = safeGetStat { pokemon.getStat(Stats.ATTACK) }
        val statDef = safeGetStat { pokemon.getStat(Stats.DEFENCE) }
        val statSpA = safeGetStat { pokemon.getStat(Stats.SPECIAL_ATTACK) }
        val statSpD = safeGetStat { pokemon.getStat(Stats.SPECIAL_DEFENCE) }
        val statSpe = safeGetStat { pokemon.getStat(Stats.SPEED) }

        val baseStats = form.baseStats
        // Stats missing from the form's base-stat map are exported as 0.
        val baseHP = baseStats[Stats.HP] ?: 0
        val baseAtk = baseStats[Stats.ATTACK] ?: 0
        val baseDef = baseStats[Stats.DEFENCE] ?: 0
        val baseSpA = baseStats[Stats.SPECIAL_ATTACK] ?: 0
        val baseSpD = baseStats[Stats.SPECIAL_DEFENCE] ?: 0
        val baseSpe = baseStats[Stats.SPEED] ?: 0

        val moves = pokemon.moveSet.getMoves()
        // Always yields exactly four entries: known moves beyond the fourth are ignored and empty
        // slots get MoveExportData defaults of empty text and zero numbers.
        val moveData = (0 until 4).map { i ->
            if (i < moves.size) {
                val move = moves[i]
                val mName = safeGetString { move.displayName.string }
                val mType = safeGetString { move.type.name }
                val mCategory = safeGetString { move.damageCategory.name }
                // Name, type and category are read through safeGetString, but power, accuracy and
                // maxPp are read directly, and toInt drops any fractional part.
                MoveExportData(
                    displayName = mName,
                    type = mType,
                    category = mCategory,
                    power = move.power.toInt(),
                    accuracy = move.accuracy.toInt(),
                    maxPp = move.maxPp
                )
            } else {
                MoveExportData()
            }
        }

        // Internal move names, not display names, are used to keep known and benched moves out of
        // the learnable list.
        val knownMoveNames = moves.map { it.name }.toSet()
        val benchedMoveNames = pokemon.benchedMoves.map { it.moveTemplate.name }.toSet()
        val benchedDisplayNames = pokemon.benchedMoves.map { benched ->
            val dn = safeGetString { benched.moveTemplate.displayName.string }
            // A benched move with an empty display name is listed under its internal name.
            if (dn.isEmpty()) benched.moveTemplate.name else dn
        }

        // Level-up moves up to the current level that are neither known nor benched; if the lookup
        // throws, the list is just empty.
        val learnableDisplayNames = try {
            form.moves.getLevelUpMovesUpTo(pokemon.level)
                .filter { it.name !in knownMoveNames && it.name !in benchedMoveNames }
                .map { template ->
                    val dn = safeGetString { template.displayName.string }
                    if (dn.isEmpty()) template.name else dn
                }
        } catch (e: Exception) {
            emptyList<String>()
        }

        // Benched names come first, then learnable ones, all in a single comma-separated column
        // named benchedMoves in the row.
        val allExportableMoves = (benchedDisplayNames + learnableDisplayNames).joinToString(", ")

        val activeMarkNameVal = safeGetString {
            val mark = pokemon.activeMark
            // A missing active mark gives an empty string; otherwise its name goes through the
            // same translation fallback chain as the mark list.
            if (mark != null) resolveMarkName(mark.name.toString()) else ""
        }

        val marksListVal = safeGetString {
            pokemon.marks.joinToString(", ") { resolveMarkName(it.name.toString()) }
        }

        val markingsVal = safeGetString {
            pokemon.markings.joinToString(", ")
        }

        val aspectsVal = pokemon.aspects.joinToString(", ")

        val characteristicStat = safeGetString {
            // Only the path of the characteristic's stat identifier is kept, so there is no
            // namespace in the column.
            pokemon.characteristic?.relevantStat?.identifier?.method_12832() ?: ""
        }
        val characteristicMod = safeGetString {
            pokemon.characteristic?.let { "${it.mod}" } ?: ""
        }

        val genderVal = pokemon.gender.name

        val nickname = safeGetString {
            pokemon.nickname?.string ?: ""
        }
        val speciesName = safeGetString {
            species.translatedName.string
        }
        // A nickname whose text is empty is treated like no nickname, so the translated species
        // name is shown.
        val nameVal = if (nickname.isNotEmpty()) nickname else speciesName

        val cosmeticItemVal = safeGetString {
            // The field is read reflectively because no accessor is used here; a missing field or
            // a value that is not an item stack lands in safeGetString's catch and yields an empty
            // string.
            val field = pokemon.javaClass.getDeclaredField("cosmeticItem")
            field.isAccessible = true
            val item = field.get(pokemon)
            when (item) {
                null -> ""
                else -> {
                    // A non-null value of any other type throws a ClassCastException here, which
                    // safeGetString turns into an empty cosmetic item.
                    val stack = item as class_1799
                    if (stack.method_7960()) "" else stack.method_7964().string
                }
            }
        }

        val teraTypeVal = safeGetString {
            pokemon.teraType.name.toString()
        }
        val rideBoostsStr = safeGetString {
            // The inner catch already turns any failure into an empty string, so safeGetString's
            // debug log is never reached for this field.
            try {
                pokemon.rideBoosts.entries.joinToString(", ") { "${it.key}=${it.value}" }
            } catch (e: Exception) { "" }
        }
        val caughtBallVal = safeGetString {
            val ballId = pokemon.caughtBall.name
            try {
                val item = class_7923.field_41178.method_10223(ballId)
                // The ball's id is looked up in the item registry, and a result equal to
                // class_1802.field_8162 is treated as not found, so the id is formatted as text
                // instead; a lookup that throws takes the same fallback.
                if (item != class_1802.field_8162) {
                    item.method_7854().method_7964().string
                } else {
                    formatResourcePath(ballId.toString())
                }
            } catch (e: Exception) {
                formatResourcePath(ballId.toString())
            }
        }

        // Each column is filled here in one constructor call, so a new field needs a local value
        // above and a matching named argument here.
        return ExportRow(
            storeUuid = storeUuid,
            boxNumber1Based = boxIndex + 1,
            slotNumber1Based = slotIndex + 1,
            boxName = safeGetString { box?.name?.string ?: "Box ${boxIndex + 1}" },
            pokemonUuid = pokemon.uuid.toString(),
            speciesTranslatedName = speciesName,
            nationalDexNumber = species.nationalPokedexNumber,
            formName = form.name,
            displayName = nameVal,
            level = pokemon.level,
            experience = pokemon.experience,
            friendship = pokemon.friendship,
            shiny = pokemon.shiny,
            gender = genderVal,
            teraType = teraTypeVal,
            dmaxLevel = pokemon.dmaxLevel,
            gmaxFactor = pokemon.gmaxFactor,
            primaryType = primaryType,
            secondaryType = secondaryType,
            allTypes = allTypes,
            aspects = aspectsVal,
            scaleModifier = pokemon.scaleModifier,
            heldItemVisible = safeGetBool { pokemon.heldItemVisible },
            activeMark = activeMarkNameVal,
            marks = marksListVal,
            markings = markingsVal,
            cosmeticItem = cosmeticItemVal,
            abilityIdOrName = abilityName,
            abilityDescription = abilityDescription,
            natureDisplayName = natureNameClean,
            mintedNatureDisplayName = mintedNatureClean,
            effectiveNatureName = effectiveNatureClean,
            originalTrainerRaw = safeGetString { pokemon.originalTrainer ?: "" },
            originalTrainerName = safeGetString { pokemon.originalTrainerName ?: "" },
            caughtBallName = caughtBallVal,
            heldItemId = heldItemId,
            heldItemName = heldItemName,
            ivHp = ivHP, ivAtk = ivAtk, ivDef = ivDef, ivSpAtk = ivSpA, ivSpDef = ivSpD, ivSpeed = ivSpe, ivTotal = ivTotal,
            evHp = evHP, evAtk = evAtk, evDef = evDef, evSpAtk = evSpA, evSpDef = evSpD, evSpeed = evSpe, evTotal = evTotal,
            statHp = statHP, statAtk = statAtk, statDef = statDef, statSpAtk = statSpA, statSpDef = statSpD, statSpeed = statSpe,
            characteristicStat = characteristicStat,
            characteristicMod = characteristicMod,
            speciesBaseHp = baseHP, speciesBaseAtk = baseAtk, speciesBaseDef = baseDef,
            speciesBaseSpAtk = baseSpA, speciesBaseSpDef = baseSpD, speciesBaseSpeed = baseSpe,
            height = String.format("%.1f m", form.height / 10.0),
            weight = String.format("%.1f kg", form.weight / 10.0),
            labels = form.labels.joinToString(", "),
            move1DisplayName = moveData[0].displayName,
            move1Type = moveData[0].type,
            move1Category = moveData[0].category,
            move1Power = moveData[0].power,
            move1Accuracy = moveData[0].accuracy,
            move1MaxPp = moveData[0].maxPp,
            move2DisplayName = moveData[1].displayName,
            move2Type = moveData[1].type,
            move2Category = moveData[1].category,
            move2Power = moveData[1].power,
            move2Accuracy = moveData[1].accuracy,
            move2MaxPp = moveData[1].maxPp,
            move3DisplayName = moveData[2].displayName,
            move3Type = moveData[2].type,
            move3Category = moveData[2].category,
            move3Power = moveData[2].power,
            move3Accuracy = moveData[2].accuracy,
            move3MaxPp = moveData[2].maxPp,
            move4DisplayName = moveData[3].displayName,
            move4Type = moveData[3].type,
            move4Category = moveData[3].category,
            move4Power = moveData[3].power,
            move4Accuracy = moveData[3].accuracy,
            move4MaxPp = moveData[3].maxPp,
            benchedMoves = allExportableMoves,
            rideBoosts = rideBoostsStr,
            originalNatureIncreasedStat = natureIncStat,
            originalNatureDecreasedStat = natureDecStat,
            mintedNatureIncreasedStat = mintedIncStat,
            mintedNatureDecreasedStat = mintedDecStat,
            effectiveNatureIncreasedStat = effectiveIncStat,
            effectiveNatureDecreasedStat = effectiveDecStat,
        )
    }

    /**
     * Supplies the defaults for empty move slots, so the four move column groups are always filled
     * even for a Pokémon with fewer than four moves.
     */
    @Environment(EnvType.CLIENT)
    private data class MoveExportData(
        val displayName: String = "",
        val type: String = "",
        val category: String = "",
        val power: Int = 0,
        val accuracy: Int = 0,
        val maxPp: Int = 0
    )
}
