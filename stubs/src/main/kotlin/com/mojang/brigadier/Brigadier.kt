// A small working replacement for Brigadier: a dispatcher that parses what is typed against each
// registered literal and its greedy string argument, and runs the matching command.
package com.mojang.brigadier

import com.mojang.brigadier.arguments.ArgumentType

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

class CommandContext<S>(val source: S, private val arguments: Map<String, Any?>) {
    fun <V> getArgument(name: String, type: Class<V>): V =
        type.cast(arguments[name] ?: throw IllegalArgumentException("No such argument '$name'"))
}

class CommandSyntaxException(message: String) : Exception(message)

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    val arguments = mutableListOf<ArgumentBuilder<S, *>>()
    var command: Command<S>? = null
        private set

    protected abstract fun getThis(): T

    fun then(argument: ArgumentBuilder<S, *>): T {
        arguments.add(argument)
        return getThis()
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return getThis()
    }
}

class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun getThis() = this
}

class RequiredArgumentBuilder<S, T>(val name: String, val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>() {
    override fun getThis() = this
}

class CommandDispatcher<S> {
    val root = LinkedHashMap<String, LiteralArgumentBuilder<S>>()

    /**
     * A repeated literal replaces the earlier one here, while Brigadier merges it into the
     * existing node and returns that node.
     */
    fun register(command: LiteralArgumentBuilder<S>): LiteralArgumentBuilder<S> {
        root[command.literal] = command
        return command
    }

    /** Runs "literal" or "literal rest", the rest going to the literal's argument. */
    fun execute(input: String, source: S): Int {
        val name = input.trim().substringBefore(' ')
        val rest = input.trim().substringAfter(' ', "").trim()
        val literal = root[name] ?: throw CommandSyntaxException("Unknown command: $name")
        val arguments = HashMap<String, Any?>()
        var node: ArgumentBuilder<S, *> = literal
        if (rest.isNotEmpty()) {
            // Only the first argument child is tried and literal children never match, unlike
            // Brigadier, which walks the whole tree.
            val argument = literal.arguments.filterIsInstance<RequiredArgumentBuilder<S, *>>().firstOrNull()
                ?: throw CommandSyntaxException("Incorrect argument for command: $rest")
            arguments[argument.name] = argument.type.parse(rest)
            node = argument
        }
        val command = node.command ?: throw CommandSyntaxException("Unknown or incomplete command: $input")
        return command.run(CommandContext(source, arguments))
    }
}
