/*
 * Driver details for JSON: id, name, image link and phone number. They are set once by the
 * constructor Jackson calls and read through getters; the class has no setters.
 */
package via.rider.frontend.entity.driver;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.person.PersonName;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class DriverInfo implements Serializable {
    /**
     * Boxed Long, so an absent id can be null instead of a zero that would look like a real id.
     */
    @JsonProperty("id")
    private Long id;
    @JsonProperty("name")
    private PersonName name;
    /**
     * A link string passed through as received; nothing here checks its format.
     */
    @JsonProperty("image_link")
    private String imageLink;
    @JsonProperty("phone_number")
    private String phoneNumber;

    @JsonCreator
    public DriverInfo(@JsonProperty("id") Long id,
            @JsonProperty("name") PersonName name,
            @JsonProperty("image_link") String imageLink,
            @JsonProperty("phone_number") String phoneNumber) {
        this.id = id;
        this.name = name;
        this.imageLink = imageLink;
        this.phoneNumber = phoneNumber;
    }

    public Long getId() {
        return id;
    }

    public PersonName getName() {
        return name;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
