// Stand-in for Mixin as Fabric applies it: reads a mixin config, finds each mixin's target class
// (@Mixin, kept in the class file only, read with ASM), and registers each @Inject method at TAIL.
// A stand-in target calls tail() at the end of its method, which runs those injections with the
// method's arguments and a CallbackInfo.
package standin

import com.google.gson.JsonParser
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

object Mixins {
    private class Injection(val target: String, val method: String, val mixin: Any, val handler: Method)

    private val injections = CopyOnWriteArrayList<Injection>()

    fun apply(configName: String) {
        val loader = Mixins::class.java.classLoader
        val config = JsonParser.parseString(loader.getResource(configName)!!.readText()).asJsonObject
        val names = listOf("mixins", "client").flatMap { config.getAsJsonArray(it)?.map { name -> name.asString } ?: emptyList() }
        for (name in names) {
            val type = Class.forName(config["package"].asString + "." + name)
            val mixin = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            for (handler in type.declaredMethods) {
                val inject = handler.getAnnotation(Inject::class.java) ?: continue
                // Only TAIL is applied here, and any other injection point fails the config,
                // whereas real Mixin also supports HEAD, RETURN and others.
                require(inject.at.all { it.value == "TAIL" }) { "${type.name}: only TAIL injections are applied" }
                handler.isAccessible = true
                for (target in targets(type)) {
                    inject.method.forEach { injections.add(Injection(target, it.substringBefore('('), mixin, handler)) }
                }
            }
        }
    }

    /** Runs the injections at the end of [method] of [target]'s class. */
    fun tail(target: Any, method: String, vararg args: Any?) {
        // Nothing rewrites bytecode here: handlers run only when a target calls tail(), each with
        // an uncancellable CallbackInfo.
        injections.filter { it.target == target.javaClass.name && it.method == method }
            .forEach { it.handler.invoke(it.mixin, *args, CallbackInfo(method, false)) }
    }

    private fun targets(type: Class<*>): List<String> {
        val targets = mutableListOf<String>()
        val reader = type.getResourceAsStream(type.simpleName + ".class")!!.use { ClassReader(it) }
        reader.accept(object : ClassVisitor(Opcodes.ASM9) {
            override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor? =
                if (descriptor != "Lorg/spongepowered/asm/mixin/Mixin;") null else object : AnnotationVisitor(Opcodes.ASM9) {
                    override fun visitArray(name: String) = object : AnnotationVisitor(Opcodes.ASM9) {
                        override fun visit(name: String?, value: Any) {
                            targets.add(if (value is Type) value.className else value.toString().replace('/', '.'))
                        }
                    }
                }
        }, ClassReader.SKIP_CODE)
        return targets
    }
}
