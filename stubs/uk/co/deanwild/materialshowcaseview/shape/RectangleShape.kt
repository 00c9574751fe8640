// Stand-in for uk.co.deanwild:materialshowcaseview (shape.Shape, shape.RectangleShape).
package uk.co.deanwild.materialshowcaseview.shape

interface Shape

class RectangleShape(val width: Int, val height: Int) : Shape
