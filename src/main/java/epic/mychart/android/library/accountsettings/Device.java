package epic.mychart.android.library.accountsettings;

/**
 * A device the user signs in from: this one, or one of the account's other devices, with the
 * state of its push notifications.
 */
public class Device {
    /**
     * Whether the device receives push notifications.
     */
    public enum PnStatus {
        UNKNOWN(0),
        OFF(1),
        ON(2);

        private final int backingInt;

        PnStatus(int backingInt) {
            this.backingInt = backingInt;
        }

        public int getBackingInt() {
            return backingInt;
        }

        /**
         * The status stored as the number, UNKNOWN for any other number.
         */
        public static PnStatus toPnStatus(int value) {
            for (PnStatus status : values()) {
                if (status.backingInt == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    private final String id;
    private final String name;
    private final String model;
    private String pushToken = "";
    private String pushId = "";
    private PnStatus pnStatus = PnStatus.UNKNOWN;

    public Device(String id, String name, String model) {
        this.id = id;
        this.name = name;
        this.model = model;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /** Devices are the same device when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Device && java.util.Objects.equals(id, ((Device) other).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }

    /** The id the push service knows this device by. */
    public String getPushKey() {
        return pushId;
    }

    /** Takes the server's view of the device's push state. */
    public void update(Device other) {
        pnStatus = other.pnStatus;
    }

    public PnStatus getPnStatus() {
        return pnStatus;
    }

    public void setPnStatus(PnStatus pnStatus) {
        this.pnStatus = pnStatus;
    }
}
