// Stand-in for Cobblemon's model state for a model drawn outside the world.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState
