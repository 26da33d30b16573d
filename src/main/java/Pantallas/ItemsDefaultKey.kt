package Pantallas

// Default item key for lazy list items: no key
val ItemsDefaultKey = { _: Any? -> null }
