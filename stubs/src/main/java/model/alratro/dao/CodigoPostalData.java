// Stand-in for the data model's postcode data.
package model.alratro.dao;

public class CodigoPostalData {
}
