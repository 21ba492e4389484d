/*
 * Mutable holder for a card's name, number, type and code strings, each with a plain getter and
 * setter. All four fields start null after the no-argument constructor. The fields are also
 * public, so code can set them directly without the setters.
 */
package unnamed;

public final class CardDetails {
    public final String getNumber() {
        return this.number;
    }
    public final void setNumber(String number) {
        this.number = number;
    }
    public final String getType() {
        return this.type;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public CardDetails() {
    }

    public String name;
    public String number;
    public String type;
    public String code;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final void setCode(String code) {

        this.code = code;
    }


    public final void setType(String type) {
        this.type = type;
    }
}
