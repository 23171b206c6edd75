/*
 * Empty abstract Service base that adds no behaviour of its own.
 */
package cn.talrarix.sourdough.context

import android.app.Service

abstract class BaseService : Service()
