package lib.helper.app.util.bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class RxEventBus private constructor() {
    private val subject = PublishSubject.create<Pair<String, Any>>().toSerialized()

    fun post(tag: String, event: Any) = subject.onNext(tag to event)

    fun <T : Any> toObservable(tag: String, type: Class<T>): Observable<T> =
        subject.filter { it.first == tag }.map { it.second }.ofType(type)

    companion object {
        private val default = RxEventBus()

        fun getDefault() = default
    }
}
