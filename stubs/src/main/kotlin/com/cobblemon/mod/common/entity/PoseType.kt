// Stand-in for Cobblemon's model poses.
package com.cobblemon.mod.common.entity

enum class PoseType { PROFILE }
