// Stand-in for Brigadier's argument types: the greedy string, which takes the rest of the line.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.CommandContext

interface ArgumentType<T> {
    fun parse(rest: String): T
}

class StringArgumentType private constructor() : ArgumentType<String> {
    override fun parse(rest: String) = rest

    companion object {
        @JvmStatic fun greedyString() = StringArgumentType()

        @JvmStatic fun getString(context: CommandContext<*>, name: String): String =
            context.getArgument(name, String::class.java)
    }
}
