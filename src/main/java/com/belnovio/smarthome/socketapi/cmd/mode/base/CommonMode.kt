/*
 * Helpers that move a device state string between the "cmd" and "dev_state" keys of a
 * String-to-Any map. cmd2map and state2map build a new map. The copy helpers change the map they
 * are given and return that same instance.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.base

/**
 * Des:
 * 命令模式
 *
 *      CommonMode 也就是公共模式，  在该模式中
 *         1. cmd 用来描述设备具体的“动作”
 *         2. dev_state 用来描述设备状态
 *        2.1 cmd2dev_state 是将 cmd 的值写入 dev_state
 *        2.2 dev_state2cmd 是将 dev_state 的值写入 cmd
 *
 */
abstract class CommonMode : DeviceMode() {


    companion object {
        const val REQUEST = "cmd"
        const val RESULT = "dev_state"


        fun stateMap2stateStr(map: HashMap<String,Any>?) = map?.get(RESULT)?.toString()

        fun cmd2map(cmd: String) = HashMap<String,Any>().apply {
            put(REQUEST,cmd)
        }

        @JvmName("stateMapToStateStr")
        fun HashMap<String,Any>?.stateMap2stateStr() = stateMap2stateStr(this)

        @JvmName("cmdToMap")
        fun String.cmd2map() = cmd2map(this)

        fun state2map(state: String) = HashMap<String,Any>().apply {
            put(RESULT,state)
        }

        /**
         * Copies the cmd value into dev_state without changing its type. A map with no cmd key
         * comes back unchanged.
         */
        fun getDefaultMap(cmdMap:HashMap<String,Any>):HashMap<String,Any> {
            cmdMap[REQUEST]?.let{
                cmdMap[RESULT] = it
            }
            return cmdMap
        }

        /**
         * If cmd is missing, this gives the text "null", not a Kotlin null.
         */
        fun cmdMap2cmdStr(map: HashMap<String,Any>) = map[REQUEST].toString()

        /**
         * cmd ==> dev_state
         */
        fun cmd2dev_state(map: HashMap<String,Any>):HashMap<String,Any> {
            // Unlike getDefaultMap, this stores the toString form, so a non-String cmd is written
            // as its text.
            map[REQUEST]?.toString()?.let{
                map[RESULT] = it
            }
            return map
        }

        /**
         * dev_state ==> cmd
         */
        fun dev_state2cmd(map: HashMap<String,Any>?):HashMap<String,Any>? {
            // A null map, or one with no dev_state, is returned unchanged. Otherwise the text of
            // dev_state overwrites cmd.
            map?.let{
                stateMap2stateStr(it)?.let {
                    it1 ->
                    map[REQUEST] = it1
                }
            }
            return map
        }
    }
}
