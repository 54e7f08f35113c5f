/*
 * Binds a list of tee-time flights to Android list rows and can add one trailing "show all" row
 * after them. getCount adds that extra row when hot deals are set or single-flight mode is on,
 * getItemViewType maps positions past the flight list to it, and getView hands each position to
 * getFlightView or getAllTeeTimesView. A flight row shows the start time, a price (numeric, club
 * card, CGK card, price list or N/A), four player slots and a discount badge built by setDiscount.
 * Tapping a free slot stores the selection on the Flight itself and enables the order button, and
 * move mode in the ReservationManager pre-selects slots. Each bound Flight becomes the order
 * button's tag, so click handling can read it from the button.
 */
package cz.seltevex.teetimebase.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.Golfer;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.ResourceHotDeals;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.SingleFlight;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.StringHelper;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FlightReservationAdapter extends BaseAdapter {

	/**
	 * When true, and the adapter is not for the second nine, the order button reads "go on"
	 * instead of the order label.
	 */
	private boolean isNextNine = false;
	/**
	 * Simulator rows show the simulator layout instead of the player figures, show "by price list"
	 * when there is no base price, and keep the order button enabled.
	 */
	private boolean isSimulator = false;

    /**
     * Number of free slots to pre-check in second-nine rows. getFlightView counts down a local
     * copy, so each row starts again from this value.
     */
    private Integer baseNumberSelected = 0;

	/**
	 * Attached to every bound flight. When it is non-null, the trailing row is also added and
	 * shows this course's name.
	 */
	private ResourceHotDeals resourceHotDeals;

	/**
	 * All times are formatted in UTC, whatever the device zone is.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("UTC");
	private List<Flight> flights;

	private boolean isLogged;

	private Date date;

	/**
	 * Second-nine rows hide the price area, force the checkbox states from baseNumberSelected and
	 * leave the slots unclickable.
	 */
	private boolean isForSecondNine;

	private LayoutInflater inflater;

	/**
	 * Together with resourceHotDeals, this flag decides whether the trailing row exists. It also
	 * switches the row time to a format that includes the date.
	 */
	private boolean isSingleFlightActivity = false;

	private Context context;

	private ReservationManager manager;

	/**
	 * Read once from settings. When true, each newly inflated row gets a tinted order button.
	 */
	private boolean isCourseApp;

	/**
	 * Same as the full constructor with the second-nine, next-nine and simulator flags all false.
	 */
	public FlightReservationAdapter(Context context, ReservationManager manager, List<Flight> flights, Date date) {
		this(context, manager, flights, date, false, false, false);
	}

	public void setIsSingleFlightActivity(boolean isSingleFlightActivity) {
		this.isSingleFlightActivity = isSingleFlightActivity;
	}

	/**
	 * Login state and the course-app setting are read only here, so later changes to them do not
	 * reach this adapter instance.
	 */
	public FlightReservationAdapter(Context context, ReservationManager manager, List<Flight> flights, Date date, boolean isForSecondNine,
			boolean isNextNine, boolean isSimulator) {
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.flights = flights;
		this.date = date;
		this.context = context;
		this.isSimulator = isSimulator;
		this.isLogged = new UserManager(context).isUserLoged();
		this.isForSecondNine = isForSecondNine;
		this.isNextNine = isNextNine;
		this.manager = manager;
		isCourseApp = new SettingManager(context).isCourseApp();
	}

	/**
	 * In move mode the argument is ignored. For example, a reference reservation with 2 golfers
	 * makes baseNumberSelected 2. This needs getReferenceReservation to be non-null whenever
	 * isMoveMode is true.
	 */
	public FlightReservationAdapter(Context context, ReservationManager manager, List<Flight> flights, Date date, boolean isForSecondNine,
			boolean isNextNine, boolean isSimulator, Integer baseNumberSelected) {
		this(context, manager, flights, date, isForSecondNine, isNextNine, isSimulator);
		this.baseNumberSelected = baseNumberSelected;
		if(manager.isMoveMode()) {
			this.baseNumberSelected = manager.getReferenceReservation().getCountGolfers();
		}
	}

	public void setResourceHotDeals(ResourceHotDeals resourceHotDeals) {
		this.resourceHotDeals = resourceHotDeals;
	}

	/**
	 * Only swaps the list reference; the attached list view redraws only when notifyDataSetChanged
	 * is called.
	 */
	public void setFlights(List<Flight> flights) {
		this.flights = flights;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 0 is a flight row, and type 1 is the trailing row at position flights.size().
		if (getItemViewType(position) == 0) {
			return getFlightView(position, convertView, parent);
		} else {
			return getAllTeeTimesView(position, convertView, parent);
		}

	}

	/**
	 * Builds the trailing row. A recycled view is reused only if it is a FrameLayout, which keeps
	 * it apart from the LinearLayout flight rows.
	 */
	private View getAllTeeTimesView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null || !(view instanceof FrameLayout)) {
			view = inflater.inflate(R.layout.action_offer_show_all_box, parent, false);
		}
		view.setVisibility(View.VISIBLE);

		// In single-flight mode the first flight is cast to SingleFlight, and its date ("dd. M.")
		// and device name fill the two texts.
		if (isSingleFlightActivity && !flights.isEmpty()) {
			final SingleFlight flight = (SingleFlight) flights.get(0);
			Button orderButton = (Button) view.findViewById(R.id.orderButton);
			TextView courseNameTextView = (TextView) view.findViewById(R.id.courseNameTextView);
			TextView price2TextView = (TextView) view.findViewById(R.id.price2TextView);

			orderButton.setTag(flight);
			courseNameTextView.setText(context.getString(R.string.more_free_flights_for_date,
					DateHelper.dateFormat(flight.getTimeFrom(), "dd. M.", timeZone)));
			price2TextView.setText(context.getString(R.string.wanna_see_more_flights_for_course, flight.getDeviceName()));
		} else if (!flights.isEmpty()) {
			// Otherwise the first flight becomes the button tag, and the course name comes from
			// resourceHotDeals, which must be set here.
			Flight flight = flights.get(0);
			Flight newFlight = new Flight();
			newFlight.setResourceHotDeals(flight.getResourceHotDeals());
			View orderButton = view.findViewById(R.id.orderButton);
			orderButton.setTag(flight);

			TextView courseNameTextView = (TextView) view.findViewById(R.id.courseNameTextView);
			courseNameTextView.setText(resourceHotDeals.getCourseSimple().getName());
		} else {
			// With no flights the row is still counted but hidden.
			view.setVisibility(View.GONE);
		}

		return view;
	}

	private View getFlightView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A local copy is counted down per free slot. For example, with a value of 2 and four free
		// slots, the first two checkboxes are checked and the last two unchecked.
		Integer baseNumberSelected = this.baseNumberSelected;
		final Flight flight = flights.get(position);

		final ViewHolder viewHolder;
		// A recycled LinearLayout already carries its ViewHolder, so findViewById runs only when a
		// row is first inflated.
		if ((view != null) && (view instanceof LinearLayout)) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.fleet_reservation_box, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.timeFrom = (TextView) view.findViewById(R.id.timeTextView);
			viewHolder.figuresLayout = (LinearLayout) view.findViewById(R.id.figuresLayout);
			viewHolder.price2Layout = (LinearLayout) view.findViewById(R.id.price2Layout);

			viewHolder.price = (TextView) view.findViewById(R.id.priceTextView);
			viewHolder.priceLabel = (TextView) view.findViewById(R.id.priceLabelTextView);
			viewHolder.price2 = (TextView) view.findViewById(R.id.price2TextView);
			viewHolder.price2Label = (TextView) view.findViewById(R.id.price2LabelTextView);

			viewHolder.currency = (TextView) view.findViewById(R.id.currencyTextView);
			viewHolder.currency2 = (TextView) view.findViewById(R.id.currency2TextView);
			viewHolder.orderButton = (Button) view.findViewById(R.id.orderButton);

			viewHolder.simulatorLayout = view.findViewById(R.id.simulatorLayout);

			viewHolder.discountPercentageTextView = (TextView) view.findViewById(R.id.discountPercentageTypeView);
			viewHolder.discountIcon = (ImageView) view.findViewById(R.id.discountIcon);
			viewHolder.contentWrap = (LinearLayout) view.findViewById(R.id.contentWrap);

			viewHolder.figureImageViews[0] = (ImageView) view.findViewById(R.id.figure1ImageView);
			viewHolder.figureImageViews[1] = (ImageView) view.findViewById(R.id.figure2ImageView);
			viewHolder.figureImageViews[2] = (ImageView) view.findViewById(R.id.figure3ImageView);
			viewHolder.figureImageViews[3] = (ImageView) view.findViewById(R.id.figure4ImageView);

			viewHolder.figureStatusViews[0] = view.findViewById(R.id.figure1StatusView);
			viewHolder.figureStatusViews[1] = view.findViewById(R.id.figure2StatusView);
			viewHolder.figureStatusViews[2] = view.findViewById(R.id.figure3StatusView);
			viewHolder.figureStatusViews[3] = view.findViewById(R.id.figure4StatusView);

			viewHolder.figureHCPTextViews[0] = (TextView) view.findViewById(R.id.figure1HcpTextView);
			viewHolder.figureHCPTextViews[1] = (TextView) view.findViewById(R.id.figure2HcpTextView);
			viewHolder.figureHCPTextViews[2] = (TextView) view.findViewById(R.id.figure3HcpTextView);
			viewHolder.figureHCPTextViews[3] = (TextView) view.findViewById(R.id.figure4HcpTextView);

			viewHolder.figureCheckBox[0] = (CheckBox) view.findViewById(R.id.figure1CheckBox);
			viewHolder.figureCheckBox[1] = (CheckBox) view.findViewById(R.id.figure2CheckBox);
			viewHolder.figureCheckBox[2] = (CheckBox) view.findViewById(R.id.figure3CheckBox);
			viewHolder.figureCheckBox[3] = (CheckBox) view.findViewById(R.id.figure4CheckBox);

			viewHolder.figureLayout[0] = ((LinearLayout) view.findViewById(R.id.figure1Layout));
			viewHolder.figureLayout[1] = ((LinearLayout) view.findViewById(R.id.figure2Layout));
			viewHolder.figureLayout[2] = ((LinearLayout) view.findViewById(R.id.figure3Layout));
			viewHolder.figureLayout[3] = ((LinearLayout) view.findViewById(R.id.figure4Layout));

			viewHolder.priceLayout = view.findViewById(R.id.price_container);
			if (isCourseApp) {
				// getInstance is called before the static getTintedButtonNoBorderBackground, which
				// keeps that order for the tinted background.
				App.getInstance(context);
				viewHolder.orderButton.setBackgroundDrawable(App.getTintedButtonNoBorderBackground(context));
			}

			view.setTag(viewHolder);
		}
		if (isSimulator) {
			viewHolder.simulatorLayout.setVisibility(View.VISIBLE);
			viewHolder.figuresLayout.setVisibility(View.GONE);
		} else {
			viewHolder.simulatorLayout.setVisibility(View.GONE);
			viewHolder.figuresLayout.setVisibility(View.VISIBLE);
		}

		viewHolder.priceLayout.setVisibility(isForSecondNine ? View.GONE : View.VISIBLE);

		// A standard price means price equals base price with no club card, CDS or CGK sale. Only
		// then are the price label and the second price line hidden.
		final boolean isStandardPrice = flight.getPrice() == flight.getBasePrice() && !flight.isHasClubCard() && !flight.canDoCDS()
				&& !flight.canDoCgkSale();

		if (flight.getTimeFrom() != null) {

			if (isSingleFlightActivity) {
				viewHolder.timeFrom.setText(DateHelper.dateFormat(flight.getTimeFrom(), "EE d. M., H:mm", timeZone));
			} else {
				viewHolder.timeFrom.setText(DateHelper.dateFormat(flight.getTimeFrom(), "HH:mm", timeZone));
			}
		}
		// The currency code is looked up as a string resource name. If no such resource exists,
		// getIdentifier returns 0 and getString throws. The exception is caught, so the row still
		// renders with a stale currency text.
		try {

			if (isStandardPrice) {
				viewHolder.priceLabel.setVisibility(View.GONE);
				viewHolder.currency.setText(context.getString(
						R.string.curency,
						context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName()))));
			} else {
				viewHolder.priceLabel.setVisibility(View.VISIBLE);

				viewHolder.currency.setText(context.getString(context.getResources().getIdentifier(flight.getCurency(), "string",
						context.getPackageName())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A base price below 0 means no price: simulators show the price-list text, and others
		// show "N/A". Otherwise a club card comes before a CGK/CDS sale, then the plain number at
		// 24sp; card labels use 21sp to fit.
		if (flight.getBasePrice() > -1) {
			if (!flight.isHasClubCard()) {
				if (!flight.canDoCDS() && !flight.canDoCgkSale()) {
					viewHolder.price.setText(StringHelper.formatPrice(context, flight.getPrice(), ""));
					viewHolder.currency.setVisibility(View.VISIBLE);
					viewHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				} else {
					viewHolder.price.setText(context.getString(R.string.cgk_card));
					viewHolder.currency.setVisibility(View.GONE);
					viewHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
				}

			} else {
				viewHolder.price.setText(context.getString(R.string.club_card));
				viewHolder.currency.setVisibility(View.GONE);
				viewHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			}

		} else {
			if (isSimulator) {
				viewHolder.price.setText(context.getString(R.string.by_price_list));
				viewHolder.priceLabel.setVisibility(View.VISIBLE);
				viewHolder.currency.setVisibility(View.GONE);
			} else {
				viewHolder.price.setText("N/A");
			}

		}
		viewHolder.price2Layout.setVisibility(isStandardPrice ? View.GONE : View.VISIBLE);

		// Label priority is nine-only, then go on, then order. Move mode may replace the label
		// further down.
		if(flight.isDispNineOnly()) {
			viewHolder.orderButton.setText(Html.fromHtml(context.getString(R.string.order_nine_only)));
		}
		else if (isNextNine && !isForSecondNine) {
			viewHolder.orderButton.setText(context.getString(R.string.go_on));
		} else {
			viewHolder.orderButton.setText(Html.fromHtml(context.getString(R.string.order)));
		}

		// The base price goes on the second line, which is visible only for non-standard prices,
		// so a discounted price can be compared with it.
		viewHolder.price2.setText(StringHelper.formatPrice(context, flight.getBasePrice(), ""));
		try {
			viewHolder.currency2.setText(context.getString(R.string.curency, context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName()))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// initGolfersWithFree runs first so that the occupied count equals the golfer list size
		// used by the slot loop below.
		flight.initGolfersWithFree();
		flight.setOccupied(flight.getGolfers().size());

        // Counts down the slots to pre-select in move mode. For example, a reference of 2 golfers
        // with 1 slot occupied selects slots 1 and 2 and leaves slot 3 free.
        int corrSelected = 0;
        if (manager.isMoveMode()) {
            corrSelected = manager.getReferenceReservation().getCountGolfers();
        }

		// There are always four slots, matching the fixed-size arrays in ViewHolder.
		for (int i = 0; i < 4; i++) {

			// Slot i is taken when i < occupied. For example, occupied = 3 marks slots 0 to 2 and
			// leaves slot 3 free.
			if ((flight.getOccupied() - 1) >= i) {
				viewHolder.figureLayout[i].setBackgroundResource(android.R.color.transparent);
				viewHolder.figureCheckBox[i].setVisibility(View.GONE);
				viewHolder.figureLayout[i].setOnClickListener(null);

				viewHolder.figureHCPTextViews[i].setVisibility(View.VISIBLE);

				viewHolder.figureStatusViews[i].setBackgroundResource(R.color.status_red_flight);
				viewHolder.figureStatusViews[i].setBackgroundResource(R.color.status_red_flight);
				Golfer golfer = null;
				// If the list is shorter than occupied, the lookup falls through to a generic male
				// figure with "HCP N/A".
				try {
					golfer = flight.getGolfers().get(i);
				} catch (IndexOutOfBoundsException e) {
				}
				if (golfer != null) {
					viewHolder.figureImageViews[i]
							.setImageResource(golfer.getSex() == Sex.MALE ? R.drawable.figure_man_inactive : R.drawable.figure_woman_inactive);
					viewHolder.figureHCPTextViews[i].setText("HCP\n" + golfer.getHcp());
				} else {
					viewHolder.figureImageViews[i].setImageResource(R.drawable.figure_man_inactive);
					viewHolder.figureHCPTextViews[i].setText("HCP\nN/A");
				}
			} else {

				// The slot index is stored as the layout's tag, and the click listener reads it
				// back to know which position to toggle.
				viewHolder.figureLayout[i].setBackgroundResource(R.drawable.fleet_person_background);
				viewHolder.figureLayout[i].setTag(i);
				CheckBox checkboxNode = viewHolder.figureCheckBox[i];
				final CheckBox[] checkBoxes = viewHolder.figureCheckBox;
				final Button orderButtonNode = viewHolder.orderButton;

				// In move mode the free slots cannot be tapped, and selection comes only from the
				// reference reservation.
				if (manager.isMoveMode()) {
					viewHolder.figureLayout[i].setEnabled(false);
					viewHolder.orderButton.setEnabled(true);
				}

                if (manager.isMoveMode() && corrSelected > 0) {
                    flight.addOneSelectedSlot();
                    flight.setCheckedPossition(true, i);
                    corrSelected--;
                }

				checkboxNode.setVisibility(View.VISIBLE);

				// The checkbox first takes the selection stored on the Flight, so a recycled row
				// shows the right state.
				checkboxNode.setChecked(flight.getCheckedPossition(i));

				// For the second nine, the stored state is overridden: the first
				// baseNumberSelected free slots are checked and the rest unchecked.
				if (baseNumberSelected > 0 && isForSecondNine) {
					checkboxNode.setChecked(true);
					baseNumberSelected--;
				} else if (baseNumberSelected <= 0 && isForSecondNine) {
					checkboxNode.setChecked(false);
				}

				viewHolder.figureHCPTextViews[i].setVisibility(View.GONE);
				viewHolder.figureImageViews[i].setImageResource(R.drawable.figure_man_active);
				viewHolder.figureStatusViews[i].setBackgroundResource(R.color.status_green_flight);

				// Second-nine slots are greyed, use the disabled checkbox drawable and get no
				// listener, so the selection carried over from the first nine cannot change.
				if (isForSecondNine) {
					viewHolder.figureLayout[i].setBackgroundResource(R.color.fleet_person_background);
					checkboxNode.setButtonDrawable(R.drawable.flight_checkbox_disabled);
					viewHolder.figureLayout[i].setOnClickListener(null);
				} else {
					// Outside move mode, a tap flips the slot on the Flight and on the checkbox
					// and adjusts the selected-slot count. The button is then enabled only while
					// at least one of this row's four checkboxes is checked.
					if (!manager.isMoveMode()) {
						final CheckBox checkBox = checkboxNode;
						viewHolder.figureLayout[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int selected = (Integer) v.getTag();
								final Boolean isChecked = flight.getCheckedPossition(selected);
								flight.setCheckedPossition(!isChecked, selected);
								checkBox.setChecked(!isChecked);
								if (isChecked) {
									flight.removeOneSelectedSlot();
								} else {
									flight.addOneSelectedSlot();

								}
								orderButtonNode.setEnabled(isAnyChecboxChecked(checkBoxes));
							}
						});
					}
				}
			}

		}

		// This sets the final enabled state and overrides the enable done in move mode inside the
		// loop. Second-nine and simulator rows are always enabled.
		viewHolder.orderButton.setEnabled(isForSecondNine || flight.isSomeSlotsSelected() || isSimulator);

		// The adapter's hot deals replace whatever the flight held, even when the adapter's value
		// is null, before the flight is stored as the button tag.
		flight.setResourceHotDeals(this.resourceHotDeals);
		viewHolder.orderButton.setTag(flight);

		if(manager.isMoveMode() && isForSecondNine) {
			viewHolder.orderButton.setText(R.string.move_here);
		}

		// In move mode the label becomes "move here" when the first resource does not require the
		// second nine or the game type is not "18".
		if(manager.isMoveMode() && ( (!manager.getFirstResource().getMustUseSecond9()) || (!manager.getGameType().equals("18") ) ) ) {
			viewHolder.orderButton.setText(R.string.move_here);
		}

		setDiscount(flight, viewHolder);

		return view;
	}

    /**
     * Each bind first resets the white background and hides the icon, because rows are recycled.
     * The badge shows only when a discount type, a positive TT fee or a positive seller price
     * exists.
     */
    private void setDiscount(Flight flight, ViewHolder viewHolder) {
		double ttPrice = flight.getTtFeePrice();
        String discount = flight.getDiscountType();

        viewHolder.contentWrap.setBackgroundColor(Color.WHITE);
        viewHolder.discountIcon.setVisibility(View.INVISIBLE);
        if(discount != null || (ttPrice > 0) || flight.getSellerPrice() > 0) {
            viewHolder.discountPercentageTextView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.discountPercentageTextView.setVisibility(View.GONE);
            return;
        }

	    int color;
	    String discountMessage;
	    String text;

	    // A non-empty presentation comes first. Its colors go through Color.parseColor, which
	    // throws on a malformed string, and Picasso loads its icon when an icon URL is set.
	    if (flight.getPresentation() != null && !flight.getPresentation().empty()) {
		    discountMessage = flight.getPresentation().getName();
		    color = Color.parseColor(flight.getPresentation().getFgColor());
		    viewHolder.contentWrap.setBackgroundColor(Color.parseColor(flight.getPresentation().getBgColor()));
		    if (!TextUtils.isEmpty(flight.getPresentation().getIcon())) {
			    Picasso.with(context).load(flight.getPresentation().getIcon()).into(viewHolder.discountIcon);
			    viewHolder.discountIcon.setVisibility(View.VISIBLE);
		    }

		    // With a prepaid price, the badge shows the prepaid amount. The percentage is computed
		    // only when price is not negative.
		    if (flight.getPricePrepaid() >= 0) {
			    if (flight.getPrice() < 0) {
				    text = String.format("%s\n%s %s", flight.getPresentation().getName(), flight.getPricePrepaid(),
						    context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName())));
			    } else {
				    // For example, base 1000 and prepaid 800 give 800*100/1000 - 100 = -20.
				    // Negating the rounded absolute value always shows a minus, as in "Name
				    // -20%\n800 <currency>".
				    double provision = (flight.getPricePrepaid()*100 / flight.getBasePrice()) - 100;
				    text = String.format("%s %s%%\n%s %s", flight.getPresentation().getName(), -Math.round(Math.abs(provision)), fmt(flight.getPricePrepaid()),
						    context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName())));
			    }
			    discountMessage = text;
		    }

	    } else {
		    // Next comes the seller price, then the TT fee. Each uses the tee-time fee color and
		    // returns early, so no percentage line is appended afterwards.
		    if(flight.getSellerPrice() > 0) {
			    discountMessage = flight.getSellerDiscountName();

			    // An empty seller discount name falls back to the action-price text.
			    if (TextUtils.isEmpty(discountMessage)) {
				    discountMessage = context.getString(R.string.explanatory_action_price);
			    }
			    color = context.getResources().getColor(R.color.teetime_fee);
			    text = String.format("%s\n%s %s", discountMessage, fmt(flight.getSellerPrice()), context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName())));
			    viewHolder.discountPercentageTextView.setText(text);
			    viewHolder.discountPercentageTextView.setTextColor(color);
			    return;
		    } else if (ttPrice > 0) {
			    color = context.getResources().getColor(R.color.teetime_fee);
			    // For example, with 10 percent and a fee of 250 the badge reads "TT Fee -10 %\n250
			    // <currency>"; without a percentage it is a single line.
			    if (flight.getDiscountPercent() > 0) {
				    text = String.format("TT Fee -%d %%\n%s %s", flight.getDiscountPercent(), fmt(ttPrice), context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName())));
			    } else {
				    text = String.format("TT Fee %s %s", fmt(ttPrice), context.getString(context.getResources().getIdentifier(flight.getCurency(), "string", context.getPackageName())));
			    }

			    viewHolder.discountPercentageTextView.setText(text);
			    viewHolder.discountPercentageTextView.setTextColor(color);
			    return;
		    }

		    // Last come the discount type codes. A null or unknown code hides the badge, and only
		    // PRIME gets its own color.
		    color = context.getResources().getColor(R.color.action_price);
		    if (discount == null) {
			    viewHolder.discountPercentageTextView.setVisibility(View.GONE);
			    return;
		    }
		    if (discount.equals("PRIME")) {
			    discountMessage = context.getString(R.string.explanatory_prime);
			    color = context.getResources().getColor(R.color.prime_time);
		    } else if (discount.equals("EARLY")) {
			    discountMessage = context.getString(R.string.explanatory_early_birdie);
		    } else if (discount.equals("HAPPY")) {
			    discountMessage = context.getString(R.string.explanatory_happy_hour);
		    } else if (discount.equals("EVENING")) {
			    discountMessage = context.getString(R.string.explanatory_evening);
		    } else if (discount.equals("ACTION")) {
			    discountMessage = context.getString(R.string.explanatory_action_price);
		    } else {
			    viewHolder.discountPercentageTextView.setVisibility(View.GONE);
			    return;
		    }
	    }

	    // A "-N %" line is appended only when there is a message and a positive percentage.
	    if(!TextUtils.isEmpty(discountMessage) && flight.getDiscountPercent() > 0) {
		    text = String.format("%s\n-%d %%", discountMessage, flight.getDiscountPercent());
	    } else {
		    text = discountMessage;
	    }
	    viewHolder.discountPercentageTextView.setText(text);
	    viewHolder.discountPercentageTextView.setTextColor(color);
    }

	/**
	 * True as soon as any checkbox of the row is checked; false when none is.
	 */
	private boolean isAnyChecboxChecked(CheckBox[] checkBoxs) {
		for (CheckBox checkBox : checkBoxs) {
			if (checkBox.isChecked()) return true;
		}
		return false;
	}

	private boolean shouldShowAllFlightsView() {
		return resourceHotDeals != null || isSingleFlightActivity;
	}

	@Override
	public int getViewTypeCount() {
		return shouldShowAllFlightsView() ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the flight list map to the trailing row only while that row is enabled.
		return shouldShowAllFlightsView() && position >= flights.size() ? 1 : 0;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and the trailing row adds one more.
		int count = flights == null ? 0 : flights.size();
		return shouldShowAllFlightsView() ? count + 1 : count;
	}

	@Override
	public Object getItem(int index) {
		return flights.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Indexes below the last flight return the flight id. The last flight and the trailing row
		// both return flights.size().
		if (index < flights.size() - 1) {
			return flights.get(index).getId();
		} else {
			return flights.size();
		}

	}

	/**
	 * Caches a row's child views once per inflated row. Each slot array is indexed 0 to 3 in slot
	 * order.
	 */
	class ViewHolder {
		public TextView timeFrom;

		LinearLayout[] figureLayout = new LinearLayout[4];

		ImageView[] figureImageViews = new ImageView[4];
		View[] figureStatusViews = new View[4];
		TextView[] figureHCPTextViews = new TextView[4];
		CheckBox[] figureCheckBox = new CheckBox[4];

		public LinearLayout figuresLayout;
		public LinearLayout price2Layout;

		public TextView price;
		public TextView priceLabel;
		public TextView price2;
		public TextView price2Label;

		public TextView currency;
		public TextView currency2;
		public Button orderButton;

		public View simulatorLayout;
		public View priceLayout;

		TextView discountPercentageTextView;
		public LinearLayout contentWrap;
		GridLayout flightsLayout;
		public ImageView discountIcon;
	}

	/**
	 * Whole values print without decimals, for example 250.0 gives "250". Others print with two
	 * decimals, for example 12.5 gives "12.50", using the default locale's separator.
	 */
	public static String fmt(double d) {
		if (d == (long) d) {
			return String.format("%d", (long) d);
		} else {
			return String.format("%.2f", d);
		}
	}

}
