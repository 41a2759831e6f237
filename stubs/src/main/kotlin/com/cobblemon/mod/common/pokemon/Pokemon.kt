// Stand-in for Cobblemon's Pokémon and the parts of it that the export reads. Each one is read
// from its JSON in the PC file that the stand-in server serves (standin.PcServer); the file's
// "species", "moves" and "abilities" tables hold the data that they name. Stats are computed from
// base stats, IVs, EVs, level and nature as the games do; natures follow the games' table.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
private fun JsonObject.int(key: String, default: Int = 0) = get(key)?.asInt ?: default
private fun JsonObject.list(key: String): List<JsonElement> = getAsJsonArray(key)?.toList() ?: emptyList()
private fun JsonObject.strings(key: String) = list(key).map { it.asString }
private fun stack(id: String?) =
    class_1799(if (id == null) net.minecraft.class_1802.field_8162 else class_7923.field_41178.method_10223(class_2960.of(id)))

class ElementalType(val name: String)

class DamageCategory(val name: String)

class Ability(val name: String, val description: String)

class Mark(val name: class_2960)

class PokeBall(val name: class_2960)

class Characteristic(val relevantStat: Stat, val mod: Int)

class Nature(val displayName: String, val increasedStat: Stat?, val decreasedStat: Stat?) {
    companion object {
        private val names = listOf(
            "hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed", "impish", "lax",
            "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful", "rash",
            "calm", "gentle", "sassy", "careful", "quirky",
        )
        private val order = listOf(Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE)

        /** The nature at row i, column j of the games' table raises stat i and lowers stat j. */
        fun of(name: String): Nature {
            val index = names.indexOf(name)
            require(index >= 0) { "Unknown nature '$name'" }
            val (up, down) = order[index / 5] to order[index % 5]
            val neutral = up == down
            return Nature(name.replaceFirstChar { it.uppercase() }, up.takeUnless { neutral }, down.takeUnless { neutral })
        }
    }
}

class PokemonStats(private val values: Map<Stat, Int>) {
    fun getOrDefault(stat: Stat) = values[stat] ?: 0

    companion object {
        fun of(json: JsonObject?) = PokemonStats(Stats.values().associateWith { json?.int(it.identifier.path) ?: 0 })
    }
}

class MoveTemplate(val name: String, json: JsonObject) {
    val displayName: class_2561 = class_2561.method_43470(json.str("name") ?: name)
    val elementalType = ElementalType(json.str("type") ?: "")
    val damageCategory = DamageCategory(json.str("category") ?: "")
    val power = json.get("power")?.asDouble ?: 0.0
    val accuracy = json.get("accuracy")?.asDouble ?: 0.0
    val pp = json.int("pp")
}

class Move(private val template: MoveTemplate) {
    val name get() = template.name
    val displayName get() = template.displayName
    val type get() = template.elementalType
    val damageCategory get() = template.damageCategory
    val power get() = template.power
    val accuracy get() = template.accuracy
    /**
     * This stub returns only the template's base PP, whereas Cobblemon's maxPp also adds the PP
     * stages the move has had raised.
     */
    val maxPp get() = template.pp
}

class MoveSet(private val moves: List<Move>) {
    fun getMoves() = moves
}

class BenchedMove(val moveTemplate: MoveTemplate)

class Learnset(private val levelUpMoves: Map<Int, List<MoveTemplate>>) {
    fun getLevelUpMovesUpTo(level: Int) = levelUpMoves.filterKeys { it <= level }.values.flatten().toSet()
}

class Species(val name: String, json: JsonObject) {
    val translatedName: class_2561 = class_2561.method_43470(json.str("name") ?: name)
    val nationalPokedexNumber = json.int("dex")
}

class FormData(val name: String, json: JsonObject, moves: (String) -> MoveTemplate) {
    val types = json.strings("types").map(::ElementalType)
    val baseStats: Map<Stat, Int> = Stats.values().associateWith { json.getAsJsonObject("baseStats").int(it.identifier.path) }
    val height = json.get("height").asFloat
    val weight = json.get("weight").asFloat
    val labels = json.strings("labels")
    val moves = Learnset(json.getAsJsonObject("levelUpMoves").entrySet().associate { (level, names) ->
        level.toInt() to names.asJsonArray.map { moves(it.asString) }
    })
}

class RenderablePokemon

enum class Gender { MALE, FEMALE, GENDERLESS }

/** [json] is this Pokémon; [data] the PC file, whose tables it names. */
class Pokemon(json: JsonObject, private val data: JsonObject) {
    private fun move(name: String) =
        MoveTemplate(name, data.getAsJsonObject("moves").getAsJsonObject(name) ?: error("Unknown move '$name'"))
    private val speciesJson = data.getAsJsonObject("species").getAsJsonObject(json.str("species"))
        ?: error("Unknown species '${json.str("species")}'")

    val uuid: UUID = UUID.fromString(json.str("uuid"))
    val species = Species(json.str("species")!!, speciesJson)
    val form = FormData(json.str("form") ?: "Normal", speciesJson, ::move)
    val types get() = form.types
    val nickname = json.str("nickname")?.let { class_2561.method_43470(it) }
    val level = json.int("level", 1)
    val experience = json.int("experience")
    val friendship = json.int("friendship")
    val shiny = json.get("shiny")?.asBoolean ?: false
    val gender = Gender.valueOf(json.str("gender") ?: "GENDERLESS")
    val nature = Nature.of(json.str("nature") ?: "hardy")
    val mintedNature = json.str("mintedNature")?.let(Nature::of)
    val effectiveNature get() = mintedNature ?: nature
    val ability = (json.str("ability") ?: "").let { Ability(it, data.getAsJsonObject("abilities")?.str(it) ?: "") }
    val ivs = PokemonStats.of(json.getAsJsonObject("ivs"))
    val evs = PokemonStats.of(json.getAsJsonObject("evs"))
    val moveSet = MoveSet(json.strings("moves").map { Move(move(it)) })
    val benchedMoves = json.strings("benchedMoves").map { BenchedMove(move(it)) }
    private val heldItem = stack(json.str("heldItem"))
    val heldItemVisible = json.get("heldItemVisible")?.asBoolean ?: true
    private val cosmeticItem = stack(json.str("cosmeticItem"))
    val caughtBall = PokeBall(class_2960.of(json.str("caughtBall") ?: "cobblemon:poke_ball"))
    val originalTrainer = json.str("originalTrainer")
    val originalTrainerName = json.str("originalTrainerName")
    val teraType = ElementalType(json.str("teraType") ?: types.first().name)
    val dmaxLevel = json.int("dmaxLevel")
    val gmaxFactor = json.get("gmaxFactor")?.asBoolean ?: false
    val scaleModifier = json.get("scaleModifier")?.asFloat ?: 1f
    val aspects = json.strings("aspects").toSet()
    val activeMark = json.str("activeMark")?.let { Mark(class_2960.of(it)) }
    val marks = json.strings("marks").map { Mark(class_2960.of(it)) }.toSet()
    val markings = json.list("markings").map { it.asInt }
    val rideBoosts = json.getAsJsonObject("rideBoosts")?.entrySet()?.associate { (k, v) -> k to v.asFloat } ?: emptyMap()

    /** The stat with the highest IV, the first on a tie, and that IV modulo 5. */
    val characteristic get() = Stats.values().maxBy { ivs.getOrDefault(it) }.let { Characteristic(it, ivs.getOrDefault(it) % 5) }

    fun heldItem() = heldItem

    fun getStat(stat: Stat): Int {
        val core = (2 * (form.baseStats[stat] ?: 0) + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100
        if (stat == Stats.HP) return core + level + 10
        val percent = when (stat) {
            effectiveNature.increasedStat -> 110
            effectiveNature.decreasedStat -> 90
            else -> 100
        }
        return (core + 5) * percent / 100
    }

    /**
     * This stub returns an empty RenderablePokemon, whereas Cobblemon's carries the species and
     * aspects to draw.
     */
    fun asRenderablePokemon() = RenderablePokemon()
}
