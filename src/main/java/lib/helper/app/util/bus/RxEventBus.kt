/*
 * An event bus keyed by tag on one serialized PublishSubject: subscribers receive only events
 * posted under their tag after they subscribed.
 */
package lib.helper.app.util.bus

import io.reactivex.rxjava3.subjects.PublishSubject

object RxEventBus {
    private val subject = PublishSubject.create<Pair<String, Any>>().toSerialized()

    fun getDefault() = this

    fun post(tag: String, event: Any) = subject.onNext(tag to event)

    fun toObservable(tag: String) = subject.filter { it.first == tag }.map { it.second }
}
