package net.ralnovio.viefit.fragments

/**
 * A simple data holder class to store steps, calories, and distance for a given day
 * @param steps Number of steps
 * @param calories Number of calories burned
 * @param distance Distance covered in kilometers
 */
data class CalNDis(val steps: Int, val calories: Float, val distance: Float)
