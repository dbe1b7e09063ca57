package app.weather.core.network

abstract class RequestCallback<T> {
    abstract fun onSuccess(data: T)
    abstract fun onError(errorMsg: String)
}
