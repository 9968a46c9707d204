package un.broker.asysad;

/**
 * Constants of the declaration. The vehicle lists feed the choices of the Vehicle page: the page
 * stores the index, R_VehNew turns it into the text and R_VehRetrieve back into the index, so
 * index 0 (blank) is "no selection".
 */
public interface C_asysad
{
	String[] veh_conditions = {"", "New", "Used", "Reconditioned", "Accident damaged"};

	String[] veh_brands = {"", "Audi", "BMW", "Citroen", "Fiat", "Ford", "Honda", "Hyundai", "Isuzu", "Kia",
			"Mazda", "Mercedes-Benz", "Mitsubishi", "Nissan", "Peugeot", "Renault", "Suzuki", "Toyota",
			"Volkswagen", "Volvo", "Other"};

	String[] veh_types = {"", "Saloon car", "Station wagon", "Four-wheel drive", "Pick-up", "Van", "Minibus",
			"Bus", "Truck", "Tractor", "Trailer", "Motorcycle", "Other"};

	String[] veh_colours = {"", "White", "Black", "Silver", "Grey", "Red", "Blue", "Green", "Yellow", "Brown",
			"Beige", "Orange", "Other"};
}
