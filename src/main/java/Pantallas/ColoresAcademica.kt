package Pantallas

import androidx.compose.ui.graphics.Color

// Colores de las pantallas de administración académica (asignación académica y cortes)
val MoradoSuave = Color(0xFFEDE7F6)
val AmarilloClaro = Color(0xFFFFF8E1)
val AzulProfundo = Color(0xFF003366)
val AzulMedio = Color(0xFF1565C0)
val BlancoCasi = Color(0xFFF5F5F5)
val BlancoPuro = Color(0xFFFFFFFF)
val Morado = Color(0xFF6A1B9A)
val cerulean = Color(0xFF007BA7)
val GreenLogo = Color(0xFF2E7D32)
