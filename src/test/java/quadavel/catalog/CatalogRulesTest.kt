package quadavel.catalog

import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The rules the screen's jobs rest on: the saved catalogue, its goal, the tip and the icon ladder. */
class CatalogRulesTest {
    @get:Rule val folder = TemporaryFolder()
    private val url = "https://www.churchofjesuschrist.org/temples/details/a?lang=eng"

    @Test
    fun storeKeepsEveryFieldAndReadsWhatItCannotUseAsNothing() {
        val file = File(folder.root, "temples.json")
        val store = CatalogStore(file)
        val full = TempleRecord("a", "A Temple", "Here", 1.5, -2.5, CoordinatePrecision.Place, TempleGroup.UnderConstruction, url,
            LocalDate.of(2020, 1, 2), LocalDate.of(2021, 3, 4), LocalDate.of(2030, 5, 6), "Here")
        store.save(listOf(full, TempleRecord("b", group = TempleGroup.BeingRenovated, precision = CoordinatePrecision.Site)))
        assertEquals(listOf(full, TempleRecord("b", group = TempleGroup.BeingRenovated, precision = CoordinatePrecision.Site)), store.load())
        file.writeText("""{"temples": [1, "x", {"id": "c"}]}""")
        assertEquals(listOf(TempleRecord("c")), store.load())
        file.writeText("{not json")
        assertEquals(emptyList<TempleRecord>(), store.load())
        file.delete()
        assertEquals(emptyList<TempleRecord>(), store.load())
    }

    @Test
    fun goalNeedsEnoughTemplesEachOfficialAndPlaced() {
        val placed = TempleRecord("a", latitude = 1.0, longitude = 2.0, officialUrl = url)
        assertTrue(CatalogGoal.isComplete(listOf(placed, placed.copy(id = "b")), minimum = 2))
        assertFalse(CatalogGoal.isComplete(listOf(placed), minimum = 2))
        assertFalse(CatalogGoal.isComplete(listOf(placed, placed.copy(officialUrl = "http://www.churchofjesuschrist.org/")), minimum = 2))
        assertFalse(CatalogGoal.isComplete(listOf(placed, placed.copy(latitude = 0.0, longitude = 0.0)), minimum = 2))
    }

    @Test
    fun tipTextForEachGroup() {
        val date = LocalDate.of(2031, 6, 1)
        assertEquals("Not announced", TooltipText.constructionBegan(TempleRecord("a")))
        assertEquals(listOf("Opens June 1, 2031", "Not yet opened", "Not yet opened", "Opened June 1, 2031", "Not announced"), listOf(
            TempleRecord("a", group = TempleGroup.UnderConstruction, scheduledOpen = date),
            TempleRecord("a", group = TempleGroup.UnderConstruction),
            TempleRecord("a", group = TempleGroup.Announced, scheduledOpen = date),
            TempleRecord("a", group = TempleGroup.BeingRenovated, dedicated = date),
            TempleRecord("a", group = TempleGroup.InOperation)).map(TooltipText::opening))
    }

    @Test
    fun iconFrameBelowBetweenAndAboveTheStops() {
        assertEquals(IconFrame(6.0, 1.0, 0.0, 0.0), IconScale.forZoom(-1.0))
        assertEquals(IconFrame(11.0, 1.0, 24.0, 0.0), IconScale.forZoom(5.5))
        assertEquals(IconFrame(0.0, 0.0, 80.0, 1.0), IconScale.forZoom(20.0))
    }

    @Test
    fun hitRadiusIsTheShownMarkersFlooredAt18() {
        assertEquals(18.0, IconScale.hitRadiusPx(IconFrame(6.0, 1.0, 0.0, 0.0)), 0.0)
        assertEquals(30.0, IconScale.hitRadiusPx(IconFrame(40.0, 1.0, 60.0, 1.0)), 0.0)
        assertEquals(25.0, IconScale.hitRadiusPx(IconFrame(25.0, 1.0, 80.0, 0.0)), 0.0)
    }

    @Test
    fun officialUrlsAreHttpsOnTheChurchDomain() {
        assertEquals(listOf(true, true, false, false, false, false, false, false), listOf(
            "https://www.churchofjesuschrist.org/temples", "HTTPS://ChurchOfJesusChrist.org", "http://www.churchofjesuschrist.org/",
            "https://xchurchofjesuschrist.org/", "https://churchofjesuschrist.org.example.com/", "https://www.chürchofjesuschrist.org/",
            " ", "https://www.churchofjesuschrist.org/a b").map(ChurchUrl::isOfficial))
    }
}
